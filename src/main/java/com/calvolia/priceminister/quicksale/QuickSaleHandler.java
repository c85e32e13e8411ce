/*
 * Reads a quick-sale XML reply with SAX into one QuickSaleResponse, filling status, advert id and
 * info from the matching end tags. When an error element appears, it builds an ErrorResponse
 * together with its list of details. Text is collected in a buffer that each start tag clears.
 * getQuickSaleResponse returns the object, which exists from construction, even before parsing.
 */
package com.calvolia.priceminister.quicksale;

import com.calvolia.priceminister.util.ErrorResponse;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class QuickSaleHandler extends DefaultHandler {
  private StringBuffer buffer = new StringBuffer();
  private QuickSaleResponse wsResponse = new QuickSaleResponse();
  private ErrorResponse error;
  private ArrayList<String> errorDetails;
  
  public QuickSaleHandler() {
    super();
  }
  
  public void startElement(String namespaceURI, String localName, 
      String qName, Attributes atts) throws SAXException {
    buffer.setLength(0);
    // The error object and detail list exist only after an error start tag; the type, message and
    // detail end tags write into them.
    if (localName.equals("error")) {
      error = new ErrorResponse();
      errorDetails = new ArrayList<String>();
    }
  }
  
  public void endElement(String uri, String localName, String qName) throws SAXException {
    if (localName.equals("status"))
      wsResponse.setStatus(buffer.toString());
    else if (localName.equals("advertid"))
      wsResponse.setAdvertId(buffer.toString());
    else if (localName.equals("info"))
      wsResponse.setInfo(buffer.toString());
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
      wsResponse.setError(error);
      error = new ErrorResponse();
    } 
  }
  
  public void characters(char ch[], int start, int length) {
    // Every char equal to 128 in the whole array, including those outside start to start + length,
    // is overwritten in place with the first char of "€" before the requested slice is appended.
    for (int i = 0; i < ch.length; i++) {
      if (ch[i] == 128)
        ch[i] = "€".charAt(0);
    }
    this.buffer.append(ch, start, length);
  }
  
  public QuickSaleResponse getQuickSaleResponse() {
    return wsResponse;
  }

}
