package com.calvolia.priceminister.shipping;

/**
 * The tracking number and page of a parcel.
 */
public class TrackingInformation {

	private String trackingNumber;
	private String trackingUrl;

	public void setTrackingNumber(String trackingNumber) {
		this.trackingNumber = trackingNumber;
	}

	public void setTrackingUrl(String trackingUrl) {
		this.trackingUrl = trackingUrl;
	}

}
