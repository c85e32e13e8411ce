/*
 * Holds the answers of a new account as plain strings and flags, written through setters and read
 * back through getters. Nothing is checked, trimmed or converted here: the two e-mails and the two
 * passwords are stored side by side, so comparing them is left to whoever fills or reads this
 * object, and the birth date stays in three separate strings.
 */
package com.calvolia.priceminister.util;

/**
 * What a new user typed in the account creation screens.
 */
public class UserData {

	private String login;
	private String email1;
	private String email2;
	private String pwd1;
	private String pwd2;
	/**
	 * Kept as the string code it was given; no set of allowed values is enforced here.
	 */
	private String account_title_code;
	private String surname;
	private String forename;
	/**
	 * Day, month and year are independent strings, so an impossible date such as day 31 of month 2
	 * is stored as given.
	 */
	private String birth_day;
	private String birth_month;
	private String birth_year;
	private boolean haveBlog;
	/**
	 * Primitive flags start false, so a flag whose setter is never called reads as not subscribed.
	 */
	private boolean is_partner_mail_subscriber;
	private boolean is_partner_textmessage_subscriber;
	private boolean phone_subscriber;
	/** Null when the screen offers no choice. */
	private Boolean is_vmc_subscriber;

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getEmail1() {
		return email1;
	}

	public void setEmail1(String email1) {
		this.email1 = email1;
	}

	public String getEmail2() {
		return email2;
	}

	public void setEmail2(String email2) {
		this.email2 = email2;
	}

	public String getPwd1() {
		return pwd1;
	}

	public void setPwd1(String pwd1) {
		this.pwd1 = pwd1;
	}

	public String getPwd2() {
		return pwd2;
	}

	public void setPwd2(String pwd2) {
		this.pwd2 = pwd2;
	}

	public String getAccount_title_code() {
		return account_title_code;
	}

	public void setAccount_title_code(String account_title_code) {
		this.account_title_code = account_title_code;
	}

	public String getSurname() {
		return surname;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public String getForename() {
		return forename;
	}

	public void setForename(String forename) {
		this.forename = forename;
	}

	public String getBirth_day() {
		return birth_day;
	}

	public void setBirth_day(String birth_day) {
		this.birth_day = birth_day;
	}

	public String getBirth_month() {
		return birth_month;
	}

	public void setBirth_month(String birth_month) {
		this.birth_month = birth_month;
	}

	public String getBirth_year() {
		return birth_year;
	}

	public void setBirth_year(String birth_year) {
		this.birth_year = birth_year;
	}

	public void setHaveBlog(boolean haveBlog) {
		this.haveBlog = haveBlog;
	}

	public boolean getIs_partner_mail_subscriber() {
		return is_partner_mail_subscriber;
	}

	public void setIs_partner_mail_subscriber(boolean is_partner_mail_subscriber) {
		this.is_partner_mail_subscriber = is_partner_mail_subscriber;
	}

	public boolean getIs_partner_textmessage_subscriber() {
		return is_partner_textmessage_subscriber;
	}

	public void setIs_partner_textmessage_subscriber(boolean is_partner_textmessage_subscriber) {
		this.is_partner_textmessage_subscriber = is_partner_textmessage_subscriber;
	}

	public boolean getIsPhone_subscriber() {
		return phone_subscriber;
	}

	public void setPhone_subscriber(boolean phone_subscriber) {
		this.phone_subscriber = phone_subscriber;
	}

	/**
	 * May return null, so unboxing the result straight into a boolean throws a
	 * NullPointerException when no choice was offered; callers must test for null first.
	 */
	public Boolean getIs_vmc_subscriber() {
		return is_vmc_subscriber;
	}

	public void setIs_vmc_subscriber(Boolean is_vmc_subscriber) {
		this.is_vmc_subscriber = is_vmc_subscriber;
	}
}
