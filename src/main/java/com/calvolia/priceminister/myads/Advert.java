/*
 * Holds one listing of the seller's inventory. productsummary, its image, price and gallery are
 * created with the object and have getters but no setters, so none of them is ever null. Callers
 * change them through the returned objects. The plain string fields start null and are set
 * directly.
 */
package com.calvolia.priceminister.myads;

import com.calvolia.priceminister.product.Price;

import java.util.ArrayList;

/**
 * One of the seller's listings, as the inventory report gives it. Its parts exist from
 * construction, so the handler fills them in place.
 */
public class Advert {

	private String advertid;
	/**
	 * No setter exists, so a parser sets fields on the instance that getProductsummary returns.
	 */
	private Productsummary productsummary = new Productsummary();
	private Price price = new Price();
	private String quality;
	private String comment;
	/**
	 * Quantities stay text and must be parsed before any arithmetic. unavailablequantity and
	 * creationdate are set-only.
	 */
	private String limitedquantity;
	private String unavailablequantity;
	private String creationdate;
	/**
	 * Starts empty. getGallery returns this same list, so adding to the returned list adds photos
	 * to the listing.
	 */
	private ArrayList<Image> gallery = new ArrayList<Image>();

	public String getAdvertid() {
		return advertid;
	}

	public void setAdvertid(String advertid) {
		this.advertid = advertid;
	}

	public Productsummary getProductsummary() {
		return productsummary;
	}

	public Price getPrice() {
		return price;
	}

	public String getQuality() {
		return quality;
	}

	public void setQuality(String quality) {
		this.quality = quality;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getLimitedquantity() {
		return limitedquantity;
	}

	public void setLimitedquantity(String limitedquantity) {
		this.limitedquantity = limitedquantity;
	}

	public void setUnavailablequantity(String unavailablequantity) {
		this.unavailablequantity = unavailablequantity;
	}

	public void setCreationdate(String creationdate) {
		this.creationdate = creationdate;
	}

	public ArrayList<Image> getGallery() {
		return gallery;
	}

	/** The product that the listing sells. */
	public static class Productsummary {
		private String productid;
		private String url;
		private String headline;
		private String caption;
		private String topic;
		private String digest;
		/**
		 * Created with the summary, so getImage never answers null and its id and URL can be set
		 * in place.
		 */
		private Image image = new Image();

		public String getProductid() {
			return productid;
		}

		public void setProductid(String productid) {
			this.productid = productid;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getHeadline() {
			return headline;
		}

		public void setHeadline(String headline) {
			this.headline = headline;
		}

		public String getCaption() {
			return caption;
		}

		public void setCaption(String caption) {
			this.caption = caption;
		}

		public String getTopic() {
			return topic;
		}

		public void setTopic(String topic) {
			this.topic = topic;
		}

		public void setDigest(String digest) {
			this.digest = digest;
		}

		public Image getImage() {
			return image;
		}
	}

	/** A picture: the product's, or a photo of the listing's gallery. */
	public static class Image {
		/**
		 * Both stay null until set, so an Image can exist without a URL.
		 */
		private String imageid;
		private String url;

		public String getImageid() {
			return imageid;
		}

		public void setImageid(String imageid) {
			this.imageid = imageid;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}
