/*
 * Keeps five text fields of a claim, each stored as given with no parsing, so the creation date
 * stays a String. It has setters only, and nothing is read back through this class.
 */
package com.calvolia.priceminister.item;

/**
 * A claim opened on an item.
 */
public class Claim {

	private String creationDate;
	private String type;
	private String state;
	private String claimComment;
	private String amicable;

	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setClaimComment(String claimComment) {
		this.claimComment = claimComment;
	}

	public void setAmicable(String amicable) {
		this.amicable = amicable;
	}

}
