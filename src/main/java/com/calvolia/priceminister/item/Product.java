/*
 * Holds seven string fields of an item's product. headLine, topic, caption and complement can be
 * read back, while url, imageUrl and digest can only be set. Nothing is trimmed or checked, so a
 * field that is never set stays null.
 */
package com.calvolia.priceminister.item;

/**
 * The product of an item, as getiteminfos describes it.
 */
public class Product {

	private String url;
	private String imageUrl;
	private String headLine;
	private String topic;
	private String digest;
	private String caption;
	private String complement;

	public void setUrl(String url) {
		this.url = url;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getHeadLine() {
		return headLine;
	}

	public void setHeadLine(String headLine) {
		this.headLine = headLine;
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

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getComplement() {
		return complement;
	}

	public void setComplement(String complement) {
		this.complement = complement;
	}

}
