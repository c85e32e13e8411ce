/*
 * Holds a sale's shipping details. SalesResponseHandler fills it while parsing a
 * deliveryinformation element, and ReminderManager reads the buyer login from it when storing a
 * sale reminder.
 */
package com.calvolia.priceminister.sales;

import com.calvolia.priceminister.product.Price;

/**
 * Contains shipping information regarding a specific sale.
 */
public class DeliveryInformation {

	private String shippingType;
	/**
	 * Set from the purchaseshippingcostprice element. The handler then swaps in a new Price of its
	 * own, so each DeliveryInformation keeps a separate instance.
	 */
	private Price purchaseShippingCostPrice;
	private String purchaseBuyerLogin;
	private String purchaseBuyerEmail;
	
	public String getShippingType() {
		return shippingType;
	}

	public void setShippingType( String shippingType ) {
		this.shippingType = shippingType;
	}
	
	public Price getPurchaseShippingCostPrice() {
		return purchaseShippingCostPrice;
	}

	public void setPurchaseShippingCostPrice( Price purchaseShippingCostPrice ) {
		this.purchaseShippingCostPrice = purchaseShippingCostPrice;
	}

	public String getPurchaseBuyerLogin() {
		return purchaseBuyerLogin;
	}

	public void setPurchaseBuyerLogin( String purchaseBuyerLogin ) {
		this.purchaseBuyerLogin = purchaseBuyerLogin;
	}

	public String getPurchaseBuyerEmail() {
		return purchaseBuyerEmail;
	}

	public void setPurchaseBuyerEmail( String purchaseBuyerEmail ) {
		this.purchaseBuyerEmail = purchaseBuyerEmail;
	}	
}
