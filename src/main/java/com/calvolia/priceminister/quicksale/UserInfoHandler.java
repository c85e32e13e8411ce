/*
 * Parses a user-information XML reply with SAX into one UserInfoResponse, taking status and
 * visibility directly and any error into an ErrorResponse with its details. A small stack records
 * whether an error or user element is open, which lets the shared type tag go either to the error
 * or to the user's type. Each start tag clears the text buffer, and getUserInfoResponse returns
 * the object built so far.
 */
package com.calvolia.priceminister.quicksale;

import com.calvolia.priceminister.util.ErrorResponse;

import java.util.ArrayList;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UserInfoHandler extends DefaultHandler {
  private StringBuffer buffer = new StringBuffer();
  private UserInfoResponse wsResponse = new UserInfoResponse();
  private ErrorResponse error;
  private ArrayList<String> errorDetails;
  /**
   * Holds only "error" and "user", each added at its start tag and popped at its end tag.
   */
  private Stack<String> pathStack = new Stack<String>();
  
  public UserInfoHandler() {
    super();
  }
  
  public void startElement(String namespaceURI, String localName, 
      String qName, Attributes atts) throws SAXException {
    buffer.setLength(0);
    if (localName.equals("error")) {
      error = new ErrorResponse();
      errorDetails = new ArrayList<String>();
      pathStack.add(localName);
    }
    else if (localName.equals("user")) {
      pathStack.add(localName);
    }
  }
  
  public void endElement(String uri, String localName, String qName) throws SAXException {
    if (localName.equals("status"))
      wsResponse.setStatus(buffer.toString());
    else if (localName.equals("type")) {
      // With neither error nor user open, the type text is dropped; with both open, the inner one,
      // on top of the stack, wins.
      if (pathStack.size() > 0) {
        String parent = pathStack.peek();
        if (parent.equals("error")) {
          error.setType(buffer.toString());
        } else if (parent.equals("user")) {
          wsResponse.setUserType(buffer.toString());
        }
      }
    }
    else if (localName.equals("visibility"))
      wsResponse.setUserVisibility(buffer.toString());
    else if (localName.equals("message"))
      error.setMessage(buffer.toString());
    else if (localName.equals("detail"))
      errorDetails.add(buffer.toString());
    else if (localName.equals("details")) {
      error.setDetails(errorDetails);
      errorDetails = new ArrayList<String>();
    }
    else if (localName.equals("user"))
      pathStack.pop();
    else if (localName.equals("error")) {
      wsResponse.setError(error);
      error = new ErrorResponse();
      pathStack.pop();
    }
  }
  
  public void characters(char ch[], int start, int length) {
    // Chars equal to 128 anywhere in the parser's array, not just in the given slice, are replaced
    // in place by the first char of "€" before the slice is appended.
    for (int i = 0; i < ch.length; i++) {
      if (ch[i] == 128)
        ch[i] = "€".charAt(0);
    }
    this.buffer.append(ch, start, length);
  }
  
  public UserInfoResponse getUserInfoResponse() {
    return wsResponse;
  }

}
