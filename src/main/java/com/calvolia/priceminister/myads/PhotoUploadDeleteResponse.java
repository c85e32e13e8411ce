package com.calvolia.priceminister.myads;

import com.calvolia.priceminister.util.ErrorResponse;

/**
 * The reply to a photo upload or deletion: its status, or the error.
 */
public class PhotoUploadDeleteResponse {

	private ErrorResponse error;
	private String status;

	public ErrorResponse getError() {
		return error;
	}

	public void setError(ErrorResponse error) {
		this.error = error;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
