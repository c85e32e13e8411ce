package com.calvolia.priceminister.item;

import com.calvolia.priceminister.util.ErrorResponse;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the acceptsale and refusesale replies: the status, or the error.
 */
public class AcceptRefuseSaleHandler extends DefaultHandler {
  private StringBuffer buffer = new StringBuffer();
  private AcceptRefuseSaleResponse wsResponse = new AcceptRefuseSaleResponse();
  private ErrorResponse error;
  private ArrayList<String> errorDetails;

  public AcceptRefuseSaleHandler() {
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

  public AcceptRefuseSaleResponse getResponse() {
    return wsResponse;
  }

}
