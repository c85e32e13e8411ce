/*
 * Builds one CreateAccountResult while a reply is parsed. leaf stores the status and gathers each
 * suggestion, and error stores the parsed error.
 */
package com.calvolia.priceminister.registration;

import com.calvolia.priceminister.util.ErrorResponse;
import com.calvolia.priceminister.util.StatusHandler;

import java.util.ArrayList;

/**
 * SAX handler for the account creation reply: its status, the logins suggested and the error.
 */
public class CreateAccountHandler extends StatusHandler {
  private CreateAccountResult wsResponse = new CreateAccountResult();
  /**
   * Collects the suggestion texts. The list reaches the result only when a loginsuggestions
   * element comes to leaf, so without that element the result keeps null suggestions.
   */
  private ArrayList<String> suggestions = new ArrayList<String>();

  protected void leaf(String localName, String text) {
    // Local names other than these three are ignored.
    if (localName.equals("status"))
      wsResponse.setStatus(text);
    else if (localName.equals("suggestion"))
      suggestions.add(text);
    else if (localName.equals("loginsuggestions"))
      wsResponse.setLoginSuggestions(suggestions);
  }

  protected void error(ErrorResponse error) {
    wsResponse.setErrorResponse(error);
  }

  public CreateAccountResult getCreateAccountResult() {
    return wsResponse;
  }
}
