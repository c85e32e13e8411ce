package com.calvolia.priceminister.util;

import java.util.ArrayList;

/**
 * An error answered by the web service: its type, message and details.
 */
public class ErrorResponse {

	private String type;
	private String message;
	private ArrayList<String> details;

	public void setType(String type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setDetails(ArrayList<String> details) {
		this.details = details;
	}

	/**
	 * The text that the screens show: the message, then each detail after a comma.
	 */
	@Override
	public String toString() {
		StringBuilder text = new StringBuilder(message != null ? message : type != null ? type : "");
		if (details != null) {
			for (String detail : details) {
				text.append(", ").append(detail);
			}
		}
		return text.toString();
	}
}
