package com.calvolia.priceminister.myads;

import com.calvolia.priceminister.util.ErrorResponse;
import com.calvolia.priceminister.util.StatusHandler;

/**
 * SAX handler for the photo upload and deletion replies: the status, or the error.
 */
public class PhotoUploadDeleteHandler extends StatusHandler {
  private PhotoUploadDeleteResponse wsResponse = new PhotoUploadDeleteResponse();

  protected void leaf(String localName, String text) {
    if (localName.equals("status"))
      wsResponse.setStatus(text);
  }

  protected void error(ErrorResponse error) {
    wsResponse.setError(error);
  }

  public PhotoUploadDeleteResponse getResponse() {
    return wsResponse;
  }
}
