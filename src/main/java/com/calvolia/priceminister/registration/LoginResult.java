/*
 * Holds the outcome of a login: an error response and the user name.
 */
package com.calvolia.priceminister.registration;

import com.calvolia.priceminister.util.ErrorResponse;

public class LoginResult {
	
	private ErrorResponse errorResponse;
	/**
	 * Starts as an empty string, so getUserName returns null only if setUserName was given null.
	 */
	private String userName = "";
	
	public ErrorResponse getErrorResponse() {
		return errorResponse;
	}
	
	public void setErrorResponse(ErrorResponse errorResponse) {
		this.errorResponse = errorResponse;
	}
	
	public String getUserName() {
		return userName;
	}
	
	public void setUserName( String userName ) {
		this.userName = userName;
	}	
}
