/*
 * Holds the result of parsing one shipping-information reply: the seller id, the parsed shipping
 * information, and an error if the reply carried one. ShippingResponseHandler creates it at the
 * first element and fills it through these setters.
 */
package com.calvolia.priceminister.shipping;

import com.calvolia.priceminister.util.ErrorResponse;

public class ShippingResponse {

	private ErrorResponse errorResponse;
	private String sellerId;
	private ShippingInformation shippingInformation;

	public ErrorResponse getErrorResponse() {
		return errorResponse;
	}

	public void setErrorResponse(ErrorResponse errorResponse) {
		this.errorResponse = errorResponse;
	}

	public String getSellerId() {
		return sellerId;
	}

	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}

	public ShippingInformation getShippingInformation() {
		return shippingInformation;
	}

	public void setShippingInformation(ShippingInformation shippingInformation) {
		this.shippingInformation = shippingInformation;
	}

}
