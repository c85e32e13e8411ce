package com.calvolia.priceminister.registration;

import com.calvolia.priceminister.util.ErrorResponse;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the account creation reply: its status, the logins suggested and the error.
 */
public class CreateAccountHandler extends DefaultHandler {
  private StringBuffer buffer = new StringBuffer();
  private CreateAccountResult wsResponse = new CreateAccountResult();
  private ErrorResponse error;
  private ArrayList<String> errorDetails;
  private ArrayList<String> suggestions = new ArrayList<String>();

  public CreateAccountHandler() {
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
    if (localName.equals("status"))
      wsResponse.setStatus(buffer.toString());
    else if (localName.equals("suggestion"))
      suggestions.add(buffer.toString());
    else if (localName.equals("loginsuggestions"))
      wsResponse.setLoginSuggestions(suggestions);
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

  public CreateAccountResult getCreateAccountResult() {
    return wsResponse;
  }

}
