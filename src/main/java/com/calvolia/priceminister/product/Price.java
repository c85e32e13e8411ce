/*
 * Holds a price amount, currency and numeric type, and normalizes the amount and currency as they
 * are set.
 */
package com.calvolia.priceminister.product;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Price represents an object that contains price amount, currency and type
 *
 */
public class Price {
	
	private String amount;
	private String currency;
	/**
	 * Stays -1 until setType is called.
	 */
	private int type=-1;
	
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		// Reformats the amount with two decimals, so "12.5" gives "12.50". The separator follows
		// the default locale, and non-numeric input throws NumberFormatException.
		double tmp=Double.parseDouble(amount);
		NumberFormat formatter =  new DecimalFormat("#0.00");
		this.amount=formatter.format(tmp);
	}
	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		// Stores the EUR code as the euro sign and keeps any other code as given.
		if(currency.equals("EUR"))
			this.currency="\u20AC";
		else
			this.currency = currency;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	
	@Override
	public String toString() {
		return amount+", "+currency+", "+type;
	}
}
