package com.calvolia.priceminister.shipping;

/**
 * Couche représentant une étiquette prépayée. Attributs: <b>available</b> Statut
 * de disponibilité de l’étiquette prépayée (Y / N). <br/>
 * <b>availabilityDetail</b> Détail sur la disponibilité de l’étiquette
 * prépayée. <br/>
 * <b>prepaidLabelUrl</b> URL de l’étiquette prépayée. <br/>
 * <b>trackingInformation</b> Informations de suivi.<br/>
 */

public class PrepaidLabel {

	/**
	 * Filled by ShippingResponseHandler, which sets available to true only when the element text
	 * is exactly "Y"; any other value, including "y" or text with spaces, gives false.
	 */
	private boolean available;
	private String availabilityDetail;
	private String prepaidLabelUrl;
	/**
	 * Stays null until a trackinginformation element closes inside the prepaid label.
	 */
	private TrackingInformation trackingInformation;

	public boolean isAvailable() {
		return available;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}

	public String getAvailabilityDetail() {
		return availabilityDetail;
	}

	public void setAvailabilityDetail(String availabilityDetail) {
		this.availabilityDetail = availabilityDetail;
	}

	public String getPrepaidLabelUrl() {
		return prepaidLabelUrl;
	}

	public void setPrepaidLabelUrl(String prepaidLabelUrl) {
		this.prepaidLabelUrl = prepaidLabelUrl;
	}
	
	public TrackingInformation getTrackingInformation() {
		return trackingInformation;
	}

	public void setTrackingInformation(TrackingInformation trackingInformation) {
		this.trackingInformation = trackingInformation;
	}

}
