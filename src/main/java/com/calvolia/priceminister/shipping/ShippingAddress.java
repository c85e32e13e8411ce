/*
 * Stores an address as twelve text fields, each kept exactly as set and null until then. Nine have
 * getters: civility, both names, both address lines, zipCode, city, country and state.
 * countryAlpha2 and both phone numbers can only be set, so code that reads an address cannot get
 * them from this class.
 */
package com.calvolia.priceminister.shipping;

/**
 * A billing or delivery address.
 */
public class ShippingAddress {

	private String civility;
	private String lastName;
	private String firstName;
	/**
	 * address2 is a separate slot and stays null when only one address line is set.
	 */
	private String address1;
	private String address2;
	private String zipCode;
	private String city;
	private String country;
	private String state;
	private String countryAlpha2;
	/**
	 * Two fixed phone slots, not a list; a third number has nowhere to go.
	 */
	private String phoneNumber1;
	private String phoneNumber2;

	public String getCivility() {
		return civility;
	}

	public void setCivility(String civility) {
		this.civility = civility;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setCountryAlpha2(String countryAlpha2) {
		this.countryAlpha2 = countryAlpha2;
	}

	public void setPhoneNumber1(String phoneNumber1) {
		this.phoneNumber1 = phoneNumber1;
	}

	public void setPhoneNumber2(String phoneNumber2) {
		this.phoneNumber2 = phoneNumber2;
	}

}
