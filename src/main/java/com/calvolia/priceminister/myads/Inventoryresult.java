package com.calvolia.priceminister.myads;

import java.util.ArrayList;

public class Inventoryresult {
	/**
	 * Every Inventoryresult owns one Response from construction, so getResponse never returns
	 * null.
	 */
	private Response response= new Response();
	
	public Response getResponse() {
		return response;
	}

	/**
	 * Response is a non-static inner class, so one exists only through an Inventoryresult. Its
	 * advert list starts empty and is never reassigned.
	 */
	public class Response 
	{
	    String nexttoken; // Token for requesting the next page of results
	    private String nbresults; 
	    private ArrayList<Advert> advertlist= new ArrayList<Advert>(); // List of adverts. See advert object for more details
		public String getNexttoken() {
			return nexttoken;
		}
		public void setNexttoken(String nexttoken) {
			this.nexttoken = nexttoken;
		}
		public String getNbresults() {
			return nbresults;
		}
		public void setNbresults(String nbresults) {
			this.nbresults = nbresults;
		}
		public ArrayList<Advert> getAdvertlist() {
			return advertlist;
		}
	
	    
	}

	
}
