package com.calvolia.priceminister.item;

/**
 * An action that the seller may take on an item.
 */
public class Action {

	private String title;
	private String description;
	private String actionCode;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getActionCode() {
		return actionCode;
	}

	public void setActionCode(String actionCode) {
		this.actionCode = actionCode;
	}

}
