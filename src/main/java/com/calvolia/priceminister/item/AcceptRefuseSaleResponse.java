/*
 * Filled by its SAX handler: status takes the text of the status element, and errorResponse stays
 * null unless the reply carries an error.
 */
package com.calvolia.priceminister.item;

import com.calvolia.priceminister.util.ErrorResponse;

/**
 * The acceptsale or refusesale reply: the status, or the error.
 */
public class AcceptRefuseSaleResponse {

	private ErrorResponse errorResponse;
	private String status;

	public ErrorResponse getErrorResponse() {
		return errorResponse;
	}

	public void setErrorResponse(ErrorResponse errorResponse) {
		this.errorResponse = errorResponse;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
