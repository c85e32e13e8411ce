package com.calvolia.priceminister.shipping;

import com.calvolia.priceminister.product.Price;

/**
 * Couche représentant les informations nécessaires à l’expédition d’une vente.
 * 
 * Attributs: <b>shippingType</b> Mode de livraison associé à la vente. <br/>
 * <b>prepaidLabel</b> Etiquette prépayée <br/>
 * <b>purchaseShippingCostPrice</b> Montant des frais de port. <br/>
 * <b>purchaseBuyerLogin</b> Login de l’acheteur. <br/>
 * <b>purchaseBuyerEmail</b> Adresse e-mail de l’acheteur. <br/>
 * <b>billingAddress</b> Adresse de facturation. <br/>
 * <b>deliveryAddress</b> Adresse de livraison.
 */
public class ShippingInformation {

	/**
	 * Populated field by field by ShippingResponseHandler; any element missing from the response
	 * leaves its field null.
	 */
	private String shippingType;
	private PrepaidLabel prepaidLabel;
	/**
	 * Amount and currency hold the raw text of the amount and currency elements.
	 */
	private Price purchaseShippingCostPrice;
	private String purchaseBuyerLogin;
	private String purchaseBuyerEmail;
	/**
	 * Billing and delivery addresses are read from the same child element names, such as civility
	 * or city. They are told apart only by the wrapper element that closes after them.
	 */
	private ShippingAddress billingAddress;
	private ShippingAddress deliveryAddress;

	public String getShippingType() {
		return shippingType;
	}

	public void setShippingType(String shippingType) {
		this.shippingType = shippingType;
	}

	public PrepaidLabel getPrepaidLabel() {
		return prepaidLabel;
	}

	public void setPrepaidLabel(PrepaidLabel prepaidLabel) {
		this.prepaidLabel = prepaidLabel;
	}

	public Price getPurchaseShippingCostPrice() {
		return purchaseShippingCostPrice;
	}

	public void setPurchaseShippingCostPrice(Price purchaseShippingCostPrice) {
		this.purchaseShippingCostPrice = purchaseShippingCostPrice;
	}

	public String getPurchaseBuyerLogin() {
		return purchaseBuyerLogin;
	}

	public void setPurchaseBuyerLogin(String purchaseBuyerLogin) {
		this.purchaseBuyerLogin = purchaseBuyerLogin;
	}

	public String getPurchaseBuyerEmail() {
		return purchaseBuyerEmail;
	}

	public void setPurchaseBuyerEmail(String purchaseBuyerEmail) {
		this.purchaseBuyerEmail = purchaseBuyerEmail;
	}

	public ShippingAddress getBillingAddress() {
		return billingAddress;
	}

	public void setBillingAddress(ShippingAddress billingAddress) {
		this.billingAddress = billingAddress;
	}

	public ShippingAddress getDeliveryAddress() {
		return deliveryAddress;
	}

	public void setDeliveryAddress(ShippingAddress deliveryAddress) {
		this.deliveryAddress = deliveryAddress;
	}

}
