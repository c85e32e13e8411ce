package com.calvolia.priceminister.item;

public abstract class AbstractLog
{
	
	public String				 date;

	
	public String getDate()
	{
		return date;
	}


	/*
	 * The colon (:) is replaced by a lowercase h.
	 */
	public void setDate(String date)
	{
		// A null date throws. ItemInfoResponseHandler's comparator turns h back into a colon.
		this.date = date.replaceAll(":", "h");
	}
	
}
