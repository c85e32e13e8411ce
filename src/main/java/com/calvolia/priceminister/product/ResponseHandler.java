/*
 * Turns a product-search XML reply into a Response object as a SAX parser feeds it events.
 * startElement clears the text buffer and creates the holder object for the element being opened.
 * characters collects text, and endElement stores that text in whichever holder matches the
 * closing element. A stack of element names records a few enclosing contexts (error, offercounts,
 * bestprices, image, category, value, breadcrumbselement), so that shared child names such as url,
 * label, new or type reach the right holder. The lists and counts gathered along the way are
 * copied into the Response when the response element closes, and getResponse hands it out.
 */
package com.calvolia.priceminister.product;

import com.calvolia.priceminister.API;
import com.calvolia.priceminister.util.ErrorResponse;

import java.util.ArrayList;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ResponseHandler extends DefaultHandler {
  private Response response;
  private Product product;
  private Price price;
  private ProductReferences references;
  private OfferCount offerCount;
  private StringBuffer buffer = new StringBuffer();
  /**
   * Names of the context elements currently open. Only the elements listed in startElement push
   * here, and each is popped at its own end tag, so the stack is empty at the top level of the
   * reply.
   */
  private Stack<String> pathStack = new Stack<String>();
  private ArrayList<Price> bestPrices;
  private ArrayList<String> breadcrumbsElements;
  /**
   * Starts non-null, so products closed without an enclosing products element still have a list; a
   * products start tag replaces it with a fresh one.
   */
  private ArrayList<Product> productList = new ArrayList<Product>();
  private String resultCount;
  private String totalResultCount;
  private Navigation navigation;
  private ArrayList<FilterCriteria> categories;
  private FilterCriteria category;
  private ArrayList<Filter> filters;
  private Filter filter;
  private FilterCriteria filterValue;
  private ArrayList<FilterCriteria> filterValues;
  private ErrorResponse error;
  private ArrayList<String> errorDetails;
    
  public ResponseHandler() {
    super();
  }
  
  public void startElement(String namespaceURI, String localName, 
      String qName, Attributes atts) throws SAXException 
  {
    // Clearing here means endElement sees only text read since the most recent start tag, which
    // for a leaf element is its own content.
    buffer.setLength(0);
    // The Response is made on the first start tag, so getResponse returns null until parsing
    // begins.
    if (response == null)
      response = new Response();
    if (localName.equals("error")) {
      error = new ErrorResponse();
      pathStack.push(localName);
      errorDetails = new ArrayList<String>();
    }
    else if (localName.equals("products"))
      productList = new ArrayList<Product>();
    else if (localName.equals("product")) {
      // Each product starts with its own references, prices and breadcrumbs, which stay empty when
      // the product has none.
      product = new Product();
      references = new ProductReferences();
      bestPrices = new ArrayList<Price>();
      breadcrumbsElements = new ArrayList<String>();
    }
    else if (localName.equals("offercounts")) {
      offerCount = new OfferCount();
      pathStack.push(localName);
    }
    else if (localName.equals("bestprices")) {
      // Replaces the list made at the product start. price is primed so that the amount and
      // currency children have an object to fill.
      bestPrices = new ArrayList<Price>();
      pathStack.push(localName);
      price = new Price();
    }
    else if (localName.equals("image")) {
      pathStack.push(localName);
    }
    else if (localName.equals("references"))
      references = new ProductReferences(); 
    else if (localName.equals("navigation"))
      navigation = new Navigation();
    else if (localName.equals("categories"))
      categories = new ArrayList<FilterCriteria>();
    else if (localName.equals("category")) {
      category = new FilterCriteria();
      pathStack.push(localName);
    }
    else if (localName.equals("filters"))
      filters = new ArrayList<Filter>();
    else if (localName.equals("filter")) {
      filter = new Filter();
      filterValues = new ArrayList<FilterCriteria>();
    }
    else if (localName.equals("value")) {
      filterValue = new FilterCriteria();
      pathStack.push(localName);
    }
    else if (localName.equals("breadcrumbselements"))
      breadcrumbsElements = new ArrayList<String>();
    else if (localName.equals("breadcrumbselement"))
      pathStack.push(localName);
  }
  
  public void endElement(String uri, String localName, String qName) 
      throws SAXException 
  {
    if (localName.equals("resultcount")) {
      // An empty stack means the count belongs to the whole reply. Otherwise the bottom of the
      // stack, not the top, decides whether it is a category's count or a filter value's count.
      if (pathStack.size() == 0)
        resultCount = buffer.toString();
      else if (pathStack.firstElement().equals("category")) {
        category.setResultCount(buffer.toString());
      }
      else if (pathStack.firstElement().equals("value")) {
        filterValue.setResultCount(buffer.toString());
      }
    }
    else if (localName.equals("totalresultcount"))
      totalResultCount = buffer.toString();
    else if (localName.equals("product")) {
      // Attaches the offer counts, references, prices and breadcrumbs built for this product. A
      // product lacking offer counts gets the previous product's object.
      product.setOfferCounts(offerCount);
      product.setReferences(references);
      product.setBestPrices(bestPrices);
      product.setBreadcrumbsElements(breadcrumbsElements);
      productList.add(product);
    }
    else if (localName.equals("navigation")) {
      navigation.setCategories(categories);
      navigation.setFilters(filters);
    }
    else if (localName.equals("productid"))
      product.setProductId(buffer.toString());
    else if (localName.equals("headline"))
      product.setHeadLine(buffer.toString());
    else if (localName.equals("caption"))
      product.setCaption(buffer.toString());
    else if (localName.equals("topic"))
      product.setTopic(buffer.toString());
    else if (localName.equals("total"))
      offerCount.setTotal(buffer.toString());
    else if (localName.equals("new")) {
      // new, used and collectible serve both offer counts and best prices, and the innermost open
      // context picks the meaning. Under bestprices, the Price filled by the preceding amount and
      // currency is tagged, stored and replaced by a blank one for the next entry.
      if (pathStack.size() > 0) {
        String parent = pathStack.peek();
        if (parent.equals("offercounts"))
          offerCount.setNewOffers(buffer.toString());
        else if (parent.equals("bestprices")) {
          price.setType(API.BEST_PRICES_NEW);
          bestPrices.add(price);
          price = new Price();
        }
      }
    }
    else if (localName.equals("used")) {
      if (pathStack.size() > 0) {
        String parent = pathStack.peek();
        if (parent.equals("offercounts"))
          offerCount.setUsed(buffer.toString());
        else if (parent.equals("bestprices")) {
          price.setType(API.BEST_PRICES_USED);
          bestPrices.add(price);
          price = new Price();
        }
      }
    }
    else if (localName.equals("collectible")) {
      if (pathStack.size() > 0) {
        String parent = pathStack.peek();
        if (parent.equals("offercounts"))
          offerCount.setCollectible(buffer.toString());
        else if (parent.equals("bestprices")) {
          price.setType(API.BEST_PRICES_COLLECTIBLE);
          bestPrices.add(price);
          price = new Price();
        }
      }
    }
    else if (localName.equals("amount"))
      price.setAmount(buffer.toString());
    else if (localName.equals("currency"))
      price.setCurrency(buffer.toString());
    else if (localName.equals("global")) {
      // global is tagged and stored the same way, but without checking the stack.
      price.setType(API.BEST_PRICES_GLOBAL);
      bestPrices.add(price);
      price = new Price(); 
    }
    else if (localName.equals("url")) {
      if (pathStack.size() > 0) {
        String parent = pathStack.peek();
        // Category links get API.API_CALL_CHANNEL appended; image and filter-value links are
        // stored as read.
        if (parent.equals("category"))
          category.setUrl(buffer.toString() + 
              API.API_CALL_CHANNEL);
        else if (parent.equals("image"))
          product.setImageUrl(buffer.toString());
        else if (parent.equals("value"))
          filterValue.setUrl(buffer.toString());
      }
    }
    else if (localName.equals("image"))
      pathStack.pop();
    else if (localName.equals("barcode"))
      references.setBarcode(buffer.toString());
    else if (localName.equals("isbn"))
      references.setIsbn(buffer.toString());
    else if (localName.equals("bestprices"))
      pathStack.pop();
    else if (localName.equals("offercounts"))
      pathStack.pop();
    else if (localName.equals("selectedcategory"))
      navigation.setSelectedCategory(buffer.toString());
    else if (localName.equals("label")) {
      if (pathStack.size() > 0) {
        String parent = pathStack.peek();
        if (parent.equals("category")) {
          // The label text still holds the entity names, so they are replaced here, e.g.
          // "10&euro;" becomes "10€".
          String tmp = buffer.toString().replaceAll("&euro;", "\u20ac").replaceAll("&nbsp;", "\u00A0");
          category.setLabel(tmp);
        } else if (parent.equals("breadcrumbselement")) {
          breadcrumbsElements.add(buffer.toString());
        } else if (parent.equals("value")) {
          String tmp = buffer.toString().replaceAll("&euro;", "\u20ac").replaceAll("&nbsp;", "\u00A0");
          filterValue.setLabel(tmp);
        }
      }
    }
    else if (localName.equals("category")) {
      // A category with no result count, or a count of 0 or less, is dropped; for example
      // resultcount 12 keeps the category and 0 discards it. A non-numeric count makes new Integer
      // throw NumberFormatException, which stops the parse.
      Integer numResults = 0;
      if (category.getResultCount() != null)
        numResults = new Integer(category.getResultCount());
      if (numResults.intValue() > 0)
        categories.add(category);
      // The fresh object and the pop run whether or not the category was kept, so the next
      // category starts clean and url and label stop routing here.
      category = new FilterCriteria();
      pathStack.pop();
    }
    else if (localName.equals("value")) {
      // Same rule as for categories: only filter values with a positive result count reach the
      // filter's list.
      Integer numResults = 0;
      if (filterValue.getResultCount() != null)
        numResults = new Integer(filterValue.getResultCount());
      if (numResults.intValue() > 0)
        filterValues.add(filterValue);
      filterValue = new FilterCriteria();
      pathStack.pop();
    }
    else if (localName.equals("title"))
      filter.setTitle(buffer.toString());
    else if (localName.equals("filter")) {
      // The finished filter takes its values list, and both are replaced so the next filter starts
      // empty. The filters list itself is reset only by a filters start tag.
      filter.setFilterValues(filterValues);
      filters.add(filter);
      filter = new Filter();
      filterValues = new ArrayList<FilterCriteria>();
    }
    else if (localName.equals("breadcrumbselement"))
      pathStack.pop();
    else if (localName.equals("averagenote"))
      product.setAverageNote(buffer.toString());
    else if (localName.equals("count"))
      product.setAverageNoteCount(buffer.toString());
    else if (localName.equals("type")) {
    	// type is read only when an error element is the innermost open context, so a type tag
    	// elsewhere is ignored.
    	if (pathStack.size() > 0 && pathStack.peek().equals("error"))
    		error.setType(buffer.toString());
    }
    else if (localName.equals("message"))
    	error.setMessage(buffer.toString());
    else if (localName.equals("detail"))
    	errorDetails.add(buffer.toString());
    else if (localName.equals("details")) {
    	error.setDetails(errorDetails);
    	errorDetails = new ArrayList<String>();
    }
    else if (localName.equals("error")) {
    	// The parsed error is attached to the response, and the stack entry pushed at the error
    	// start tag is removed.
    	response.setErrorResponse(error);
    	error = new ErrorResponse();
    	pathStack.pop();
    }
    else if (localName.equals("response")) {
      // Copies the top-level pieces gathered during the parse into the Response. navigation stays
      // null if the reply had no navigation element.
      response.setNavigation(navigation);
      response.setProductList(productList);
      response.setResultCount(resultCount);
      response.setTotalResultCount(totalResultCount);
    }
  }
  
  public void characters(char ch[], int start, int length) {
    // A SAX parser may deliver one element's text in several chunks, so chunks are appended rather
    // than assigned.
    this.buffer.append(ch, start, length);
  }
  
  public Response getResponse() {
    return response;
  }

}
