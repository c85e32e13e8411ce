/*
 * Holds the result of parsing an adverts reply: an optional error, plus the adverts split into new
 * and used lists and a combined list of both.
 */
package com.calvolia.priceminister.product;

import com.calvolia.priceminister.util.ErrorResponse;

import java.util.ArrayList;

/**
 * AdvertsResponse represents a result of getting adverts of a certain prduct
 *
 */
public class AdvertsResponse {
	
	private ErrorResponse errorResponse;
	/**
	 * AdvertsResponseHandler fills these lists in document order. It may set any of them to null
	 * when that element is absent from the reply.
	 */
	private ArrayList<Advert> allAdverts;
	private ArrayList<Advert> newAdverts;
	private ArrayList<Advert> usedAdverts;

	public ErrorResponse getErrorResponse() {
		return errorResponse;
	}
	public void setErrorResponse(ErrorResponse errorResponse) {
		this.errorResponse = errorResponse;
	}
	
	public ArrayList<Advert> getNewAdverts() {
		return newAdverts;
	}
	public void setNewAdverts(ArrayList<Advert> newAdverts) {
		this.newAdverts = newAdverts;
	}
	public ArrayList<Advert> getUsedAdverts() {
		return usedAdverts;
	}
	public void setUsedAdverts(ArrayList<Advert> usedAdverts) {
		this.usedAdverts = usedAdverts;
	}
	public ArrayList<Advert> getAllAdverts() {
		return allAdverts;
	}
	public void setAllAdverts(ArrayList<Advert> allAdverts) {
		this.allAdverts = allAdverts;
	}
	}
