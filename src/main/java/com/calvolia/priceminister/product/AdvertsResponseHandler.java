/*
 * Parses an adverts XML reply with SAX into an AdvertsResponse. Start tags create the object for a
 * container element (advert, price, seller, error) and push its name on a stack. End tags of leaf
 * elements write the buffered text into the current object when the stack top shows the expected
 * parent. Closing a price or seller attaches it to the current advert, closing an advert files it
 * into the new or used list and the combined list, and closing response copies all three lists
 * into the result.
 */
package com.calvolia.priceminister.product;

import android.content.Context;

import com.calvolia.priceminister.R;
import com.calvolia.priceminister.util.ErrorResponse;

import java.util.ArrayList;
import java.util.Stack;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AdvertsResponseHandler extends DefaultHandler{
	
	/**
	 * Created on the first start tag, so it stays null until parsing begins.
	 */
	private AdvertsResponse advertsResponse;
	private StringBuffer buffer = new StringBuffer();
	private Stack<String> pathStack=new Stack<String>();
	
	private ArrayList<Advert> allAdverts;
	private ArrayList<Advert> newAdverts;
	private ArrayList<Advert> usedAdverts;
	
	/**
	 * The objects currently being filled; each is replaced by a fresh instance once its element
	 * closes and it has been attached.
	 */
	private Advert advert;
	private Price price;
	private Seller seller;
	
	private ErrorResponse error;
	private ArrayList<String> errorDetails;
	
	private Context cont;
	
	private String[] stateValues;
	
	public AdvertsResponseHandler(Context cont){
		super();
		this.cont=cont;
	}
		     
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
     {
    	 buffer.setLength(0);
    	 // Loaded on every start tag so the strings are ready before any quality end tag; indices
    	 // 0 to 4 match the codes handled in endElement.
    	 stateValues = cont.getResources().getStringArray(R.array.state_values);
  		 if(advertsResponse==null)
  			 advertsResponse= new AdvertsResponse();
  		 // This check stands apart from the else-if chain below, so an error element is handled
  		 // here and matches nothing there.
  		 if(localName.equals("error")){
  			 error = new ErrorResponse();
  			 errorDetails = new ArrayList<String>();
  			 pathStack.add(localName);
  		 }
    	 // The combined list is created here, but its name is not pushed, so it never appears as a
    	 // parent on the stack.
    	 if(localName.equals("adverts")){
    		 allAdverts=new ArrayList<Advert>();
    	 }
    	 else if(localName.equals("advert")){
    		 advert=new Advert();
    		 pathStack.push(localName);
    	 }
    	 else if(localName.equals("newadverts")){
    		 newAdverts=new ArrayList<Advert>();
    		 pathStack.push(localName);
    	 }
    	 else if(localName.equals("usedadverts")){
    		 usedAdverts=new ArrayList<Advert>();
    		 pathStack.push(localName);
    	 }
    	 else if(localName.equals("price")){
    		 price=new Price();
    		 pathStack.push(localName);
    	 }else if(localName.equals("seller")){
    		 seller=new Seller();
    		 pathStack.push(localName);
    	 }
     }
     
     public void endElement(String uri, String localName, String qName) throws SAXException
     {
    	 if(localName.equals("advertid"))
    		 advert.setAdvertId(buffer.toString());
    	 else if (localName.equals("quality")) {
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
    	 else if(localName.equals("amount")){
    		 // Amount and currency are taken only while price is the innermost open container;
    		 // same-named elements anywhere else are ignored.
    		 if(pathStack.size()>0){
    			 if(pathStack.peek().equals("price")){
    				 price.setAmount(buffer.toString());
    			 }
    		 }
    	 }
    	 else if(localName.equals("currency")){
    		 if(pathStack.size()>0){
    			 if(pathStack.peek().equals("price")){
    				 price.setCurrency(buffer.toString());
    			 }
    		 }
    	 }
    	 else if(localName.equals("price")){
    		 // Attaches the filled price to the current advert and starts a new Price, so the next
    		 // advert's price does not overwrite this one.
    		 advert.setPrice(price);
    		 price=new Price();
    		 pathStack.pop();
    	 }else if(localName.equals("stock")){
    		 advert.setStock(buffer.toString());
    	 }
    	 else if(localName.equals("login")){
    		 if(pathStack.size()>0){
    			 if(pathStack.peek().equals("seller")){
    				 seller.setLogin(buffer.toString());
    			 }
    		 }
    	 }
    	 else if(localName.equals("type")){
    		 if(pathStack.size()>0){
    			 String parent=pathStack.peek();
    			 if(parent.equals("seller"))
    				 seller.setType(buffer.toString());
    			 else if(parent.equals("error"))
    				 error.setType(buffer.toString());
    		 }
    	 }
    	 else if(localName.equals("country")){
    		 if(pathStack.size()>0){
    			 if(pathStack.peek().equals("seller")){
    				 seller.setCountry(buffer.toString());
    			 }
    		 }
    	 }
    	 else if(localName.equals("salescount")){
    		 if(pathStack.size()>0){
    			 if(pathStack.peek().equals("seller")){
    				 seller.setSalesCount(buffer.toString());
    			 }
    		 }
    	 }
    	 else if(localName.equals("commitrate")){
    		 if(pathStack.size()>0){
    			 if(pathStack.peek().equals("seller")){
    				 seller.setCommitRate(buffer.toString());
    			 }
    		 }
    	 }
    	 else if(localName.equals("rating")){
    		 if(pathStack.size()>0){
    			 if(pathStack.peek().equals("seller")){
    				 seller.setRating(buffer.toString());
    			 }
    		 }
    	 }
    	 else if(localName.equals("shippingtypes")){
    		 if(pathStack.size()>0){
    			 if(pathStack.peek().equals("seller")){
    				 String types=buffer.toString();
    				 // For example, "NORMAL, SUIVI" becomes "NORMAL,SUIVI" and splits into two
    				 // codes, and each code is turned into its localized label. An unknown code
    				 // gives an empty string and is dropped, so the list can be shorter than the
    				 // input.
    				 String[] tipovi=removeSpaces(types).split(",");
    				 ArrayList<String> arrTyp=new ArrayList<String>();
    				 for(int i=0;i<tipovi.length;i++){
    					 String tmp="";
    					 if(tipovi[i].equals("NORMAL"))
    						 tmp=cont.getString(R.string.shipping_type_normal);
    					 else if(tipovi[i].equals("SUIVI"))
    						 tmp=cont.getString(R.string.shipping_type_suivi);
    					 else if(tipovi[i].equals("RECOMMANDE"))
    						 tmp=cont.getString(R.string.shipping_type_recommande);
    					 else if(tipovi[i].equals("SO_RECOMMANDE"))
    						 tmp=cont.getString(R.string.shipping_type_so_recommande);
    					 else if(tipovi[i].equals("CHRONOPOST"))
    						 tmp=cont.getString(R.string.shipping_type_chronopost);
    					 else if(tipovi[i].equals("CERTIFIED"))
    						 tmp=cont.getString(R.string.shipping_type_certified);
    					 if(tmp.length()>0)
    						 arrTyp.add(tmp);
    				 }
    				 seller.setShippingTypes(arrTyp);
    			 }
    		 }
    	 }
    	 else if(localName.equals("seller")){
    		 advert.setSeller(seller);
    		 seller=new Seller();
    		 pathStack.pop();
    	 }else if(localName.equals("advert")){
    		 // After advert is popped, the top of the stack is its enclosing list, which decides
    		 // whether the advert goes to newAdverts or usedAdverts. In both cases it is also
    		 // added to allAdverts, and it goes to no list when the parent is anything else.
    		 pathStack.pop();
    		 if(pathStack.size()>0){
    			 String parent=pathStack.peek();
    			 if(parent.equals("newadverts")){
    				 newAdverts.add(advert);
    				 allAdverts.add(advert);
    				 advert=new Advert();
    			 }
    			 else if(parent.equals("usedadverts")){
    				 usedAdverts.add(advert);
    				 allAdverts.add(advert);
    				 advert=new Advert();
    			 }
    		 }
    	 }
    	 else if(localName.equals("newadverts")){
    		 pathStack.pop();
    	 }else if(localName.equals("usedadverts")){
    		 pathStack.pop();
    	 }else if(localName.equals("message")){
    		 error.setMessage(buffer.toString());
    	 }else if(localName.equals("detail")){
    		 errorDetails.add(buffer.toString());
    	 }else if(localName.equals("details")){
    		 // Hands the collected detail lines to the error and starts a fresh list for any later
    		 // details element.
    		 error.setDetails(errorDetails);
    		 errorDetails=new ArrayList<String>();
    	 }else if(localName.equals("error")){
    		 // Each error element overwrites the previous one, so only the last error read stays
    		 // on the response.
    		 advertsResponse.setErrorResponse(error);
    		 error=new ErrorResponse();
    		 pathStack.pop();
    	 }else if(localName.equals("response")){
    		 // A list whose element never appeared was never created, so it is passed on as null.
    		 advertsResponse.setAllAdverts(allAdverts);
    		 advertsResponse.setNewAdverts(newAdverts);
    		 advertsResponse.setUsedAdverts(usedAdverts);
    	 }
     } 
     
   /**
    * Removes every space character, so "A, B" gives "A,B"; tabs and other whitespace are kept.
    */
   public String removeSpaces(String s) {
	  StringTokenizer st = new StringTokenizer(s," ",false);
	  String t="";
	  while (st.hasMoreElements()) t += st.nextElement();
	  return t; 
	}
     
     public void characters(char[] ch, int start, int length)
     {
 		buffer.append(ch, start, length);
     }
     
     /**
      * Returns the AdvertsResponse created at the first element start, or null before
      * parsing.
      */
     public AdvertsResponse getResponse(){
    	 return this.advertsResponse;
     } 

}
