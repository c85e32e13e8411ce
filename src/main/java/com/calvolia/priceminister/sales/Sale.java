/*
 * Groups one sale's purchase id and date, its DeliveryInformation and its list of Item objects.
 * The date is kept as raw text. The item list is stored and returned as the same object.
 */
package com.calvolia.priceminister.sales;

import java.util.ArrayList;

/**
 * A purchase: its id, date, delivery information and items.
 */
public class Sale {

	private String purchaseId;
	private String purchaseDate;
	private DeliveryInformation deliveryInformation;
	/**
	 * Null until setItems is called, so check it before iterating.
	 */
	private ArrayList<Item> items;

	public String getPurchaseId() {
		return purchaseId;
	}

	public void setPurchaseId(String purchaseId) {
		this.purchaseId = purchaseId;
	}

	public String getPurchaseDate() {
		return purchaseDate;
	}

	public void setPurchaseDate(String purchaseDate) {
		this.purchaseDate = purchaseDate;
	}

	public DeliveryInformation getDeliveryInformation() {
		return deliveryInformation;
	}

	public void setDeliveryInformation(DeliveryInformation deliveryInformation) {
		this.deliveryInformation = deliveryInformation;
	}

	public ArrayList<Item> getItems() {
		return items;
	}

	public void setItems(ArrayList<Item> items) {
		this.items = items;
	}

}
