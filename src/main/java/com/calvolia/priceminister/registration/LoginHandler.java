package com.calvolia.priceminister.registration;

import com.calvolia.priceminister.util.ErrorResponse;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the log-in reply (the new sales call): the login that it answers for, or the error.
 */
public class LoginHandler extends DefaultHandler {
  private StringBuffer buffer = new StringBuffer();
  private LoginResult wsResponse = new LoginResult();
  private ErrorResponse error;
  private ArrayList<String> errorDetails;

  public LoginHandler() {
    super();
  }

  public void startElement(String namespaceURI, String localName,
      String qName, Attributes atts) throws SAXException {
    buffer.setLength(0);
    if (localName.equals("error")) {
      error = new ErrorResponse();
      errorDetails = new ArrayList<String>();
    }
  }

  public void endElement(String uri, String localName, String qName) throws SAXException {
    if (localName.equals("login"))
      wsResponse.setUserName(buffer.toString());
    else if (error == null)
      return;
    else if (localName.equals("type"))
      error.setType(buffer.toString());
    else if (localName.equals("message"))
      error.setMessage(buffer.toString());
    else if (localName.equals("detail"))
      errorDetails.add(buffer.toString());
    else if (localName.equals("details")) {
      error.setDetails(errorDetails);
      errorDetails = new ArrayList<String>();
    }
    else if (localName.equals("error")) {
      wsResponse.setErrorResponse(error);
      error = null;
    }
  }

  public void characters(char ch[], int start, int length) {
    this.buffer.append(ch, start, length);
  }

  public LoginResult getLoginResult() {
    return wsResponse;
  }

}
