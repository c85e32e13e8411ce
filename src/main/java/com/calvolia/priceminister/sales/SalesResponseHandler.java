/*
 * Builds a SalesResponse from a sales XML document as SAX events arrive. Opening an element
 * creates its holder object, and closing a child element sets a field from the collected text. The
 * four price elements push their name onto pathStack, which sends the shared amount and currency
 * children to the right Price. Closing a container attaches the finished object to its parent and
 * replaces it with a fresh one. getSalesResponse returns the result once parsing ends.
 */
package com.calvolia.priceminister.sales;

import com.calvolia.priceminister.product.Price;
import com.calvolia.priceminister.util.ErrorResponse;

import java.util.ArrayList;
import java.util.Stack;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler to interpret the raw sales xml response.
 */
public class SalesResponseHandler extends DefaultHandler {
	
	private SalesResponse salesResponse;
	private Sale sale;
	private ArrayList < Sale > sales;
	private Item item;
	private ArrayList < Item > items;
	private ArrayList < String > causes;
	private DeliveryInformation deliveryInformation;
	private Price purchaseShippingCostPrice;
	private Price advertPriceListed;
	private Price price;
	private Price itemsShippingCostPrice;
	/**
	 * Cleared at every start tag and appended to by characters, so for a leaf element it holds
	 * exactly that element's text when endElement runs.
	 */
	private StringBuffer buffer = new StringBuffer();
	/**
	 * Names of the open price elements; the top entry tells which Price an amount or currency
	 * element belongs to.
	 */
	private Stack< String > pathStack = new Stack< String >();
	private ErrorResponse errorResponse;
	private ArrayList< String > errorDetails;
	
	@Override
	public void startElement( String namespaceURI, String localName, String qName, Attributes atts ) throws SAXException {
		buffer.setLength(0);
		
		// Created lazily on the first start tag, so getSalesResponse returns null only if no
		// element was parsed.
		if ( salesResponse == null ) salesResponse = new SalesResponse();
		
		if ( localName.equals( "error" ) ) {
			errorResponse = new ErrorResponse();
			errorDetails = new ArrayList< String >();
		}
		else if( localName.equals( "sales" ) ) {
			sales = new ArrayList< Sale >();
		}
		else if ( localName.equals( "sale" ) ) {
			sale = new Sale();
		}		
		else if ( localName.equals( "items" ) ) {
			items = new ArrayList< Item >();
		}
		else if ( localName.equals( "item" ) ) {
			item = new Item();
		}
		else if ( localName.equals( "causes" ) ) {
			causes = new ArrayList< String >();
		}
		else if ( localName.equals( "deliveryinformation" ) ) {
			deliveryInformation = new DeliveryInformation();
		}
		else if ( localName.equals( "purchaseshippingcostprice" ) ) {
			purchaseShippingCostPrice = new Price();
			// Only the four price elements are pushed, and each is popped when it closes, so the
			// stack follows how these elements nest.
			pathStack.push( localName );
		}
		else if ( localName.equals( "advertpricelisted" ) ) {
			advertPriceListed = new Price();
			pathStack.push( localName );
		}
		else if ( localName.equals( "price" ) ) {
			price = new Price();
			pathStack.push( localName );
		}
		else if ( localName.equals( "itemshippingcostprice" ) ) {
			itemsShippingCostPrice = new Price();
			pathStack.push( localName );
		}
	}
	
	@Override
	public void endElement( String uri, String localName, String qName ) throws SAXException {
		if ( localName.equals( "sellerid" ) ) {
			salesResponse.setSellerId( buffer.toString() );
		}
		else if ( localName.equals( "purchaseid" ) ) {
			sale.setPurchaseId( buffer.toString() );
		}
		else if ( localName.equals( "purchasedate" ) ) {
			sale.setPurchaseDate( buffer.toString() );
		}
		else if ( localName.equals( "shippingtype" ) ) {
			deliveryInformation.setShippingType( buffer.toString() );
		}
		else if ( localName.equals( "amount" ) ) {
			// With an empty stack, amount and currency are ignored. Otherwise the innermost open
			// price element decides: for example, with stack [advertpricelisted], an amount sets
			// advertPriceListed's amount.
			if ( pathStack.size() > 0 ) {
				String parent = pathStack.peek();
				if ( parent.equals( "purchaseshippingcostprice" ) )
					purchaseShippingCostPrice.setAmount( buffer.toString() );
				else if ( parent.equals( "advertpricelisted" ) )
					advertPriceListed.setAmount( buffer.toString() );
				else if ( parent.equals( "price" ) )
					price.setAmount( buffer.toString() );
				else if ( parent.equals( "itemshippingcostprice" ) )
					itemsShippingCostPrice.setAmount( buffer.toString() );
			}
		}
		else if ( localName.equals( "currency" ) ) {
			if ( pathStack.size() > 0 ) {
				String parent = pathStack.peek();
				if ( parent.equals( "purchaseshippingcostprice" ) )
					purchaseShippingCostPrice.setCurrency( buffer.toString() );
				else if ( parent.equals( "advertpricelisted" ) )
					advertPriceListed.setCurrency( buffer.toString() );
				else if ( parent.equals( "price" ) )
					price.setCurrency( buffer.toString() );
				else if ( parent.equals( "itemshippingcostprice" ) )
					itemsShippingCostPrice.setCurrency( buffer.toString() );
			}
		}
		else if ( localName.equals( "purchaseshippingcostprice" ) ) {
			// Hands the finished Price to the delivery information and starts a new one, so the
			// next sale's shipping cost is a separate object.
			deliveryInformation.setPurchaseShippingCostPrice( purchaseShippingCostPrice );
			purchaseShippingCostPrice = new Price();
			pathStack.pop();
		}
		else if ( localName.equals( "purchasebuyerlogin" ) ) {
			deliveryInformation.setPurchaseBuyerLogin( buffer.toString() );
		}
		else if ( localName.equals( "purchasebuyeremail" ) ) {
			deliveryInformation.setPurchaseBuyerEmail( buffer.toString() );
		}
		else if ( localName.equals( "deliveryinformation") ) {
			// The sale keeps this DeliveryInformation, and a new one is created so later fields do
			// not overwrite this sale's details.
			sale.setDeliveryInformation( deliveryInformation );
			deliveryInformation = new DeliveryInformation();
		}
		else if ( localName.equals( "sku" ) ) {
			item.setSku( buffer.toString() );
		}
		else if ( localName.equals( "advertpricelisted" ) ) {
			item.setAdvertPriceListed( advertPriceListed );
			advertPriceListed = new Price();
			pathStack.pop();
		}
		else if ( localName.equals( "itemid" ) ) {
			item.setItemId( buffer.toString() );
		}
		else if ( localName.equals( "headline" ) ) {
			item.setHeadLine( buffer.toString() );
		}
		else if ( localName.equals( "itemstatus" ) ) {
			item.setItemStatus( buffer.toString() );
		}
		else if ( localName.equals( "cause" ) ) {
			causes.add( buffer.toString() );
		}
		else if ( localName.equals( "causes" ) ) {
			item.setCauses( causes );
			causes = new ArrayList< String >();
		}
		else if ( localName.equals( "isnego" ) ) {
			String tmp = buffer.toString();
			// Only exactly Y or N change the flag; other text, including lowercase or padded
			// values, leaves it as it was.
			if ( tmp.equals( "Y" ) )
				item.setNego( true );
			else if ( tmp.equals( "N" ) )
				item.setNego( false );
		}
		else if ( localName.equals( "negotiationcomment" ) ) {
			item.setNegotiationComment( buffer.toString() );
		}
		else if ( localName.equals( "price" ) ) {
			item.setPrice( price );
			price = new Price();
			pathStack.pop();
		}
		else if ( localName.equals( "itemshippingcostprice" ) ) {
			item.setItemsShippingCostPrice( itemsShippingCostPrice );
			itemsShippingCostPrice = new Price();
			pathStack.pop();
		}
		else if ( localName.equals( "isbn" ) ) {
			item.setIsbn( buffer.toString() );
		}
		else if ( localName.equals( "ean" ) ) {
			item.setEan( buffer.toString() );
		}
		else if ( localName.equals( "paymentstatus" ) ) {
			item.setPaymentStatus( buffer.toString() );
		}
		else if ( localName.equals( "sellerscore" ) ) {
			item.setSellerScore( buffer.toString() );
		}
		else if ( localName.equals( "item" ) ) {
			items.add( item );
			item = new Item();
		}
		else if ( localName.equals( "items" ) ) {
			sale.setItems( items );
			items = new ArrayList< Item >();
		}
		else if ( localName.equals( "sale" ) ) {
			sales.add( sale );
			sale = new Sale();
		}
		else if ( localName.equals( "type" ) ) {
			errorResponse.setType( buffer.toString() );
		}
		else if ( localName.equals( "message" ) ) {
			errorResponse.setMessage( buffer.toString() );
		}
		else if ( localName.equals( "detail" ) ) {
			errorDetails.add( buffer.toString() );
		}
        else if ( localName.equals( "details" ) ) {
			errorResponse.setDetails( errorDetails );
			errorDetails = new ArrayList< String >();
		}
		else if ( localName.equals( "error" ) ) {
			// Attaches the completed error to the response; the fresh ErrorResponse keeps a later
			// error element from altering this one.
			salesResponse.setErrorResponse( errorResponse );
			errorResponse = new ErrorResponse();
		}
	    else if ( localName.equals( "sales" ) ) {
	    	// The response gets its sales list only here, so without a sales element setSales is
	    	// never called.
	    	salesResponse.setSales( sales );
			sales = new ArrayList< Sale >();
	    }
	}

	public String removeSpaces( String input ) {
		// Splits on the space character only and joins the tokens, so tabs and newlines stay.
		// Example: " a b  c " becomes "abc".
		StringTokenizer st = new StringTokenizer( input, " ", false );
		String output = "";
		while ( st.hasMoreElements() ) output += st.nextElement();
		return output;
	}

	@Override
	public void characters( char ch[], int start, int length ) {
		// SAX may deliver one element's text in several calls, so the text is appended rather than
		// assigned.
		this.buffer.append( ch, start, length );
	}
	
	/**
	 * Call once parsing has finished; before the first start tag it returns null.
	 */
	public SalesResponse getSalesResponse() {
		return salesResponse;
	}
}
