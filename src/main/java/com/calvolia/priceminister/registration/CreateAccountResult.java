/*
 * Holds the outcome of creating an account: the status text, an error and a list of suggested
 * logins. The list is stored as given, not copied, and stays null until set.
 */
package com.calvolia.priceminister.registration;

import com.calvolia.priceminister.util.ErrorResponse;
import java.util.ArrayList;

/**
 * The createpersonalaccount reply: OK, or KO with the error and the logins suggested.
 */
public class CreateAccountResult {

	private ErrorResponse errorResponse;
	private String status;
	/**
	 * When CreateAccountHandler fills it, this is the handler's own list, set once
	 * loginsuggestions is seen.
	 */
	private ArrayList<String> loginSuggestions;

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

	public ArrayList<String> getLoginSuggestions() {
		return loginSuggestions;
	}

	public void setLoginSuggestions(ArrayList<String> loginSuggestions) {
		this.loginSuggestions = loginSuggestions;
	}

}
