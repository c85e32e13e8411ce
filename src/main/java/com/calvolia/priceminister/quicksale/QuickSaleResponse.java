/*
 * Holds a quick sale reply: status, advert id, an info text and an error. The advert id can be set
 * but has no getter, so callers read only status, info and error.
 */
package com.calvolia.priceminister.quicksale;

import com.calvolia.priceminister.util.ErrorResponse;

/**
 * The quicksale reply: its status, the advert id and info, or the error.
 */
public class QuickSaleResponse {

	private ErrorResponse error;
	private String status;
	private String advertId;
	private String info;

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

	public void setAdvertId(String advertId) {
		this.advertId = advertId;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

}
