package com.calvolia.priceminister.product;

/**
 * OfferCount represents a class that contains total offer count as well as 
 * count of new and used offers
 *
 */
public class OfferCount {
	/**
	 * Counts are kept as the strings received and never parsed. Any of them may be null if never
	 * set.
	 */
	private String total;
	private String newOffers;
	private String used;
	private String collectible;
	
	public String getTotal() {
		return total;
	}
	public void setTotal(String total) {
		this.total = total;
	}
	public String getNewOffers() {
		return newOffers;
	}
	public void setNewOffers(String newOffers) {
		this.newOffers = newOffers;
	}
	public String getUsed() {
		return used;
	}
	public void setUsed(String used) {
		this.used = used;
	}
	public String getCollectible() {
		return collectible;
	}
	public void setCollectible(String collectible) {
		this.collectible = collectible;
	}
	
}
