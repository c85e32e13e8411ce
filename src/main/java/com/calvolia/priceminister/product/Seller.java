/*
 * Keeps a seller's login, type, country, sales count, commit rate, rating and shipping types, all
 * as text, so counts and rates stay unparsed. country and commitRate can only be set, and
 * shippingTypes starts null.
 */
package com.calvolia.priceminister.product;

import java.util.ArrayList;

/**
 * The seller of an offer.
 */
public class Seller {

	private String login;
	private String type;
	private String country;
	private String salesCount;
	private String commitRate;
	private String rating;
	/**
	 * getShippingTypes hands out this list itself, so changes through it show here.
	 */
	private ArrayList<String> shippingTypes;

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getSalesCount() {
		return salesCount;
	}

	public void setSalesCount(String salesCount) {
		this.salesCount = salesCount;
	}

	public void setCommitRate(String commitRate) {
		this.commitRate = commitRate;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public ArrayList<String> getShippingTypes() {
		return shippingTypes;
	}

	public void setShippingTypes(ArrayList<String> shippingTypes) {
		this.shippingTypes = shippingTypes;
	}

}
