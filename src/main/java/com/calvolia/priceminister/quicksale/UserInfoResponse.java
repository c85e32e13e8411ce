/*
 * Carries a user-info reply: status, user type, visibility and an error. Only the error and the
 * user type can be read back. Status and visibility have setters alone.
 */
package com.calvolia.priceminister.quicksale;

import com.calvolia.priceminister.util.ErrorResponse;

/**
 * The userinfo reply: the user's type and visibility, or the error.
 */
public class UserInfoResponse {

	private ErrorResponse error;
	private String status;
	private String userType;
	private String userVisibility;

	public ErrorResponse getError() {
		return error;
	}

	public void setError(ErrorResponse error) {
		this.error = error;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public void setUserVisibility(String userVisibility) {
		this.userVisibility = userVisibility;
	}

}
