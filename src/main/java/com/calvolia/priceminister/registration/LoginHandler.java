package com.calvolia.priceminister.registration;

import com.calvolia.priceminister.util.ErrorResponse;
import com.calvolia.priceminister.util.StatusHandler;

/**
 * SAX handler for the log-in reply (the new sales call): the login that it answers for, or the error.
 */
public class LoginHandler extends StatusHandler {
  private LoginResult wsResponse = new LoginResult();

  protected void leaf(String localName, String text) {
    if (localName.equals("login"))
      wsResponse.setUserName(text);
  }

  protected void error(ErrorResponse error) {
    wsResponse.setErrorResponse(error);
  }

  public LoginResult getLoginResult() {
    return wsResponse;
  }
}
