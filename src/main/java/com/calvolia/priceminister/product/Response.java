/*
 * Holds the outcome of a product search: an optional error next to a product list with its result
 * counts and navigation data. All values are set from outside, and the class does no checks of its
 * own.
 */
package com.calvolia.priceminister.product;

import com.calvolia.priceminister.util.ErrorResponse;

import java.util.ArrayList;

/**
 *
 * Response is a class that contains a product list and error messages as well
 *
 */
public class Response {
	private ErrorResponse errorResponse;
	private Navigation navigation;
	/**
	 * Both counts are kept as strings, so callers must parse them before doing arithmetic.
	 */
	private String resultCount;
	private String totalResultCount;
	/**
	 * Null until setProductList is called. The list reference is stored as given, so later changes
	 * made by the caller show through.
	 */
	private ArrayList<Product> productList;
	
	public ErrorResponse getErrorResponse() {
		return errorResponse;
	}

	public void setErrorResponse(ErrorResponse errorResponse) {
		this.errorResponse = errorResponse;
	}

	public String getResultCount() {
		return resultCount;
	}
	
	public void setResultCount(String string) {
		this.resultCount = string;
	}
	
	public String getTotalResultCount() {
		return totalResultCount;
	}
	
	public void setTotalResultCount(String totalResultCount) {
		this.totalResultCount = totalResultCount;
	}
	
	public ArrayList<Product> getProductList() {
		return productList;
	}
	public void setProductList(ArrayList<Product> productList) {
		this.productList = productList;
	}
	public Navigation getNavigation() {
		return navigation;
	}
	public void setNavigation(Navigation navigation) {
		this.navigation = navigation;
	}
	
}
