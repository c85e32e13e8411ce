package com.calvolia.priceminister.util;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the short replies of the web service: the leaf elements that a reply carries,
 * and the error in the same shape that the other handlers read.
 */
public abstract class StatusHandler extends DefaultHandler {
  private StringBuffer buffer = new StringBuffer();
  private ErrorResponse error;
  private ArrayList<String> errorDetails;

  /** A leaf element of the reply, outside its error. */
  protected abstract void leaf(String localName, String text);

  /** The error that the reply carries. */
  protected abstract void error(ErrorResponse error);

  public void startElement(String namespaceURI, String localName,
      String qName, Attributes atts) throws SAXException {
    buffer.setLength(0);
    if (localName.equals("error")) {
      error = new ErrorResponse();
      errorDetails = new ArrayList<String>();
    }
  }

  public void endElement(String uri, String localName, String qName) throws SAXException {
    if (error == null)
      leaf(localName, buffer.toString());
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
      error(error);
      error = null;
    }
  }

  public void characters(char ch[], int start, int length) {
    this.buffer.append(ch, start, length);
  }
}
