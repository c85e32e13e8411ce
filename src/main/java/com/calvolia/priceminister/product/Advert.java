/*
 * An offer as a search reply gives it: id, quality, price, stock text and its Seller. Unlike the
 * inventory Advert, price and seller start null and must be set, and stock has no getter.
 */
package com.calvolia.priceminister.product;

/**
 * An offer on a product.
 */
public class Advert {

	private String advertId;
	private String quality;
	private Price price;
	private String stock;
	private Seller seller;

	public String getAdvertId() {
		return advertId;
	}

	public void setAdvertId(String advertId) {
		this.advertId = advertId;
	}

	public String getQuality() {
		return quality;
	}

	public void setQuality(String quality) {
		this.quality = quality;
	}

	public Price getPrice() {
		return price;
	}

	public void setPrice(Price price) {
		this.price = price;
	}

	public void setStock(String stock) {
		this.stock = stock;
	}

	public Seller getSeller() {
		return seller;
	}

	public void setSeller(Seller seller) {
		this.seller = seller;
	}

}
