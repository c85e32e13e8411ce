/*
 * Builds an Inventoryresult from a SAX parse of an inventory XML reply, adding one advert for each
 * advert element. Element text is gathered in a shared buffer that each start tag clears, so at an
 * end tag it holds that element's own text. Container elements are pushed on a name stack at their
 * start and popped at their end, and leaf end tags use the top entries to decide which object a
 * value belongs to. Values always go to the last advert in the list, so adverts are filled in
 * document order.
 */
package com.calvolia.priceminister.myads;

import android.content.Context;

import com.calvolia.priceminister.R;

import java.util.Stack;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class InventoryresultHandler extends DefaultHandler
{
	private StringBuffer buffer= new StringBuffer();
	/**
	 * Filled during parsing; read it with getResult once the parse has ended.
	 */
	private Inventoryresult result = new Inventoryresult();
	/**
	 * Names of the open container elements. Leaf elements such as url or amount are never pushed,
	 * so at their end tag the top of the stack is their parent.
	 */
	private Stack<String> pathStack=new Stack<String>();
	private Context context;
	/**
	 * Display strings for advert quality, indexed 0 to 4 in the order NEW, LIKE_NEW, VERY_GOOD,
	 * GOOD, ACCEPTABLE as mapped in endElement.
	 */
	private String[] stateValues;
	
	public InventoryresultHandler(Context cont){
		this.context = cont;
		stateValues = this.context.getResources().getStringArray(R.array.state_values);
	}

	public Inventoryresult getResult() {
		return result;
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
	{
		// Clears the text left by earlier elements, so the buffer holds only text read after this
		// start tag.
		buffer.setLength(0); 
		Advert advert=null;
		// The advert under construction is the last one added; the index is -1 while the list is
		// empty.
		int advertLastIndex = result.getResponse().getAdvertlist().size()-1;
		if(advertLastIndex < 0){
			advert=null;
		}
		else{
			advert = result.getResponse().getAdvertlist().get(advertLastIndex);
		}
		if (localName.equals("response")){
			pathStack.push(localName);
		}
		else if (localName.equals("advertlist")){
			pathStack.push(localName);
		}
		else if (localName.equals("advert")){
			// Each advert start appends a fresh Advert, which receives every later leaf value
			// until the next advert start.
			result.getResponse().getAdvertlist().add(new Advert());
			pathStack.push(localName);
		}
		else if (localName.equals("productsummary")){
			pathStack.push(localName);
		}
		else if (localName.equals("price")){
			pathStack.push(localName);
		}
		else if (localName.equals("gallery")){
			pathStack.push(localName);
		}
		else if (localName.equals("image")){
			// Only an image inside a gallery adds a new gallery entry
			if(pathStack.peek().equals("gallery"))
				advert.getGallery().add(new Advert.Image());
			pathStack.push(localName);
		}
	}

	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		int advertLastIndex = result.getResponse().getAdvertlist().size()-1;
		Advert advert=null;
		if(advertLastIndex < 0){
			advert=null;
		}
		else{
			advert = result.getResponse().getAdvertlist().get(advertLastIndex);
		}
		// The top of the stack is the innermost open container, or an empty string when no
		// container is open.
		String parentNode = "";
		if(pathStack.isEmpty())
			parentNode="";
		else
			parentNode=pathStack.peek();
		
		if(localName.equals("response")){
			pathStack.pop();
		}
		else if (localName.equals("nexttoken")){
			result.getResponse().setNexttoken(buffer.toString());
		}
		else if (localName.equals("nbresults")){
			result.getResponse().setNbresults(buffer.toString());
		}
		else if (localName.equals("advertlist")){
			pathStack.pop();
		}
		else if (localName.equals("advert")){
			pathStack.pop();
		}
		else if (localName.equals("productsummary")){
			pathStack.pop();
		}
		else if (localName.equals("productid")){
			advert.getProductsummary().setProductid(buffer.toString());
		}
		else if (localName.equals("url")){
			// Since it occures in 2 cases, tracking the last two 
			if(parentNode.equals("productsummary")){
				advert.getProductsummary().setUrl(buffer.toString());
			}
			else if(parentNode.equals("image")){
				// Inside an image the stack top is image, so the entry below it tells which image
				// this is. For response, advertlist, advert, gallery, image the grandparent is
				// gallery, and the url goes to the newest gallery image.
				String grandparent = pathStack.elementAt(pathStack.size()-2);
				if(grandparent.equals("productsummary")){
					advert.getProductsummary().getImage().setUrl(buffer.toString());
				}
				else if(grandparent.equals("gallery")){
					advert.getGallery().get(advert.getGallery().size()-1).setUrl(buffer.toString());
				}
			}
		}
		else if (localName.equals("caption")){
			advert.getProductsummary().setCaption(buffer.toString());
		}
		else if (localName.equals("digest")){
			advert.getProductsummary().setDigest(buffer.toString());
		}
		else if (localName.equals("headline")){
			advert.getProductsummary().setHeadline(buffer.toString());
		}
		else if (localName.equals("topic")){
			advert.getProductsummary().setTopic(buffer.toString());
		}
		else if (localName.equals("image")){
			pathStack.pop();
		}
		else if (localName.equals("advertid")){
			advert.setAdvertid(buffer.toString());
		}
		else if (localName.equals("price")){
			pathStack.pop();
		}
		else if (localName.equals("amount")){
			advert.getPrice().setAmount(buffer.toString());
		}
		else if (localName.equals("currency")){
			advert.getPrice().setCurrency(buffer.toString());
		}
		else if (localName.equals("quality")){
			// A code other than the five known ones leaves the advert's quality unchanged.
			String tmp = buffer.toString();
			if ( tmp.equals("NEW") )
				advert.setQuality(stateValues[0]);
			else if ( tmp.equals("LIKE_NEW") )
				advert.setQuality(stateValues[1]);
			else if ( tmp.equals("VERY_GOOD") )
				advert.setQuality(stateValues[2]);
			else if ( tmp.equals("GOOD") )
				advert.setQuality(stateValues[3]);
			else if ( tmp.equals("ACCEPTABLE") )
				advert.setQuality(stateValues[4]);
		}
		else if (localName.equals("comment")){
			advert.setComment(buffer.toString());
		}
		else if (localName.equals("limitedquantity")){
			advert.setLimitedquantity(buffer.toString());
		}
		else if (localName.equals("unavailablequantity")){
			advert.setUnavailablequantity(buffer.toString());
		}
		else if (localName.equals("creationdate")){
			advert.setCreationdate(buffer.toString());
		}
		else if (localName.equals("gallery")){
			pathStack.pop();
		}
		else if (localName.equals("imageid")){
			// The imageid goes to the newest gallery image, which is the one added by the latest
			// image start inside a gallery.
			advert.getGallery().get(advert.getGallery().size()-1).setImageid(buffer.toString());
		}
	}
	
	public String removeSpaces(String s) {
	  StringTokenizer st = new StringTokenizer(s," ",false);
	  String t="";
	  while (st.hasMoreElements()) t += st.nextElement();
	  return t; 
	}
	
	public void characters(char[] ch, int start, int length)
	{
		// SAX may deliver one element's text in several chunks, so each chunk is appended instead
		// of replacing the buffer.
		buffer.append(ch, start, length);
	}
}
