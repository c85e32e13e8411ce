package com.calvolia.priceminister.item;

import com.calvolia.priceminister.util.ErrorResponse;

/**
 * The reply to a message or a cancellation about an item: the status, or the error.
 */
public class ContactWsResponse {

	private ErrorResponse error;
	private String status;

	public ErrorResponse getError() {
		return error;
	}

	public void setError(ErrorResponse error) {
		this.error = error;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
