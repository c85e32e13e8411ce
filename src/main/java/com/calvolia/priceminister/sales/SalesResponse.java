/*
 * Carries a sales listing: the sales list, the seller id and an error. The seller id can only be
 * set, and sales stays null until setSales is called.
 */
package com.calvolia.priceminister.sales;

import com.calvolia.priceminister.util.ErrorResponse;
import java.util.ArrayList;

/**
 * A list of sales, or the error.
 */
public class SalesResponse {

	private ErrorResponse errorResponse;
	private String sellerId;
	private ArrayList<Sale> sales;

	public ErrorResponse getErrorResponse() {
		return errorResponse;
	}

	public void setErrorResponse(ErrorResponse errorResponse) {
		this.errorResponse = errorResponse;
	}

	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}

	public ArrayList<Sale> getSales() {
		return sales;
	}

	public void setSales(ArrayList<Sale> sales) {
		this.sales = sales;
	}

}
