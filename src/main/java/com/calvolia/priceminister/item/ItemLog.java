package com.calvolia.priceminister.item;

/**
 * An entry of an item's history; its creation date is its date in the sorted log.
 */
public class ItemLog extends AbstractLog {

	private String creationDate;
	private String description;
	private String itemLogCode;
	private String complement;

	public String getCreationDate() {
		return creationDate;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setItemLogCode(String itemLogCode) {
		this.itemLogCode = itemLogCode;
	}

	public void setComplement(String complement) {
		this.complement = complement;
	}

	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
		setDate(creationDate);
	}

}
