/*
 * Holds the data of one item of a sale, with only getters and setters. SalesResponseHandler
 * creates one at each item element and sets each field from the text of the matching child
 * element.
 */
package com.calvolia.priceminister.sales;

import com.calvolia.priceminister.product.Price;

import java.util.ArrayList;

/**
 * Contains information and data regarding a specific item in a sale.
 */
public class Item {

	private String itemId;
	private String sku;
	private String headLine;
	private String itemStatus;
	/**
	 * Set true only when the isnego element holds exactly Y; any other value leaves it false.
	 */
	private boolean isNego;
	private String negotiationComment;
	/**
	 * Stays null until a causes element closes; it then holds one string per cause element, in
	 * document order.
	 */
	private ArrayList < String > causes;
	private String isbn; 
	private String ean;
	private String paymentStatus;
	private String sellerScore;
	/**
	 * Two getters, getItemsShippingCostPrice and getItemShippingCostPrice, both return this same
	 * field.
	 */
	private Price itemsShippingCostPrice;
	/**
	 * Like price and itemsShippingCostPrice, this receives a Price that the handler built from the
	 * amount and currency child elements.
	 */
	private Price advertPriceListed;
	private Price price;
	
	public ArrayList< String > getCauses() {
		return causes;
	}

	public void setCauses( ArrayList< String > causes ) {
		this.causes = causes;
	}

	public Price getItemsShippingCostPrice() {
		return itemsShippingCostPrice;
	}
	
	public String getSku() {
		return sku;
	}

	public void setSku( String sku ) {
		this.sku = sku;
	}

	public Price getAdvertPriceListed() {
		return advertPriceListed;
	}

	public void setAdvertPriceListed( Price advertPriceListed ) {
		this.advertPriceListed = advertPriceListed;
	}

	/**
	 * ReminderManager runs Integer.parseInt on this id to get the alarm request code. A
	 * non-numeric id makes createItemReminder return false after its database insert.
	 */
	public String getItemId() {
		return itemId;
	}

	public void setItemId( String itemId ) {
		this.itemId = itemId;
	}

	public String getHeadLine() {
		return headLine;
	}

	public void setHeadLine( String headLine ) {
		this.headLine = headLine;
	}

	public String getItemStatus() {
		return itemStatus;
	}

	public void setItemStatus( String itemStatus ) {
		this.itemStatus = itemStatus;
	}

	public boolean isNego() {
		return isNego;
	}

	public void setNego( boolean isNego ) {
		this.isNego = isNego;
	}

	public String getNegotiationComment() {
		return negotiationComment;
	}

	public void setNegotiationComment( String negotiationComment ) {
		this.negotiationComment = negotiationComment;
	}

	public Price getPrice() {
		return price;
	}

	public void setPrice( Price price ) {
		this.price = price;
	}

	public Price getItemShippingCostPrice() {
		return itemsShippingCostPrice;
	}

	public void setItemsShippingCostPrice( Price itemsShippingCostPrice ) {
		this.itemsShippingCostPrice = itemsShippingCostPrice;
	}
	
	public String getIsbn() {
		return isbn;
	}

	public void setIsbn( String isbn ) {
		this.isbn = isbn;
	}

	public String getEan() {
		return ean;
	}

	public void setEan( String ean ) {
		this.ean = ean;
	}

	public String getPaymentStatus() {
		return paymentStatus;
	}

	public void setPaymentStatus( String paymentStatus ) {
		this.paymentStatus = paymentStatus;
	}

	public String getSellerScore() {
		return sellerScore;
	}

	public void setSellerScore( String sellerScore ) {
		this.sellerScore = sellerScore;
	}
	
}
