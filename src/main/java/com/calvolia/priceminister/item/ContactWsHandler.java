package com.calvolia.priceminister.item;

import com.calvolia.priceminister.util.ErrorResponse;
import com.calvolia.priceminister.util.StatusHandler;

/**
 * SAX handler for the replies to a message or a cancellation about an item: the status, or the error.
 */
public class ContactWsHandler extends StatusHandler {
  private ContactWsResponse wsResponse = new ContactWsResponse();

  protected void leaf(String localName, String text) {
    if (localName.equals("status"))
      wsResponse.setStatus(text);
  }

  protected void error(ErrorResponse error) {
    wsResponse.setError(error);
  }

  public ContactWsResponse getContactResponse() {
    return wsResponse;
  }
}
