package com.calvolia.priceminister.item;

import com.calvolia.priceminister.util.ErrorResponse;
import com.calvolia.priceminister.util.StatusHandler;

/**
 * SAX handler for the acceptsale and refusesale replies: the status, or the error.
 */
public class AcceptRefuseSaleHandler extends StatusHandler {
  private AcceptRefuseSaleResponse wsResponse = new AcceptRefuseSaleResponse();

  protected void leaf(String localName, String text) {
    if (localName.equals("status"))
      wsResponse.setStatus(text);
  }

  protected void error(ErrorResponse error) {
    wsResponse.setErrorResponse(error);
  }

  public AcceptRefuseSaleResponse getResponse() {
    return wsResponse;
  }
}
