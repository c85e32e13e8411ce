/*
 * Holds one product from search results: its identifiers, display texts, rating figures,
 * breadcrumb trail, offer counts and best prices. It only stores values and does no parsing or
 * checking.
 */
package com.calvolia.priceminister.product;

import java.util.ArrayList;

/**
 *
 * Product represents an object, that represents a product from search results
 *
 */
public class Product {

	private String productId;
	private String reviews;
	private ProductReferences references;
	private String url;
	private String imageUrl;
	private String headLine;
	private String caption;
	private String topic;
	/**
	 * The average rating and the number of ratings are kept as strings, so they must be parsed
	 * before any arithmetic.
	 */
	private String averageNote;
	private String averageNoteCount;
	
	/**
	 * Breadcrumb texts in the order they were stored; null until set.
	 */
	private ArrayList<String> breadcrumbsElements;
	
	private OfferCount offerCount;
	
	/**
	 * Each Price in this list had its amount and currency normalized when they were set.
	 */
	private ArrayList<Price> bestPrices;
	
	
	public String getAverageNote() {
		return averageNote;
	}
	public void setAverageNote(String averageNote) {
		this.averageNote = averageNote;
	}
	public String getAverageNoteCount() {
		return averageNoteCount;
	}
	public void setAverageNoteCount(String averageNoteCount) {
		this.averageNoteCount = averageNoteCount;
	}
	public void setOfferCount(OfferCount offerCount) {
		this.offerCount = offerCount;
	}
	public ArrayList<String> getBreadcrumbsElements() {
		return breadcrumbsElements;
	}
	public void setBreadcrumbsElements(ArrayList<String> breadcrumbsElements) {
		this.breadcrumbsElements = breadcrumbsElements;
	}
	public String getProductId() {
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public String getHeadLine() {
		return headLine;
	}
	public void setHeadLine(String headLine) {
		this.headLine = headLine;
	}
	public String getCaption() {
		return caption;
	}
	public void setCaption(String caption)
	{  
		this.caption=caption;
	}
	public String getTopic() {
		return topic;
	}
	public void setTopic(String topic) {
		this.topic = topic;
	}
	public OfferCount getOfferCount() {
		return offerCount;
	}
	/**
	 * Has the same effect as setOfferCount; both methods write the offerCount field.
	 */
	public void setOfferCounts(OfferCount offerCount) {
		this.offerCount = offerCount;
	}
	public ArrayList<Price> getBestPrices() {
		return bestPrices;
	}
	public void setBestPrices(ArrayList<Price> bestPrices) {
		this.bestPrices = bestPrices;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public ProductReferences getReferences() {
		return references;
	}
	public void setReferences(ProductReferences references) {
		this.references = references;
	}
	public String getReviews() {
		return reviews;
	}
	public void setReviews(String reviews) {
		this.reviews = reviews;
	}
	
	
	@Override
	public String toString() {
		// Shows only the id and caption, so two products with the same id and caption print the
		// same.
		return productId+", "+caption;
	}
}
