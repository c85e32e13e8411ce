/*
 * Holds the data parsed for one item: identifiers, product, prices, status strings, available
 * actions, claim and a combined list of logs. ItemInfoResponseHandler creates one per item element
 * and fills it through these setters as child elements close. When the response element ends, the
 * handler passes it to the response. The setters store the references they receive without copying
 * them, so later changes to a list that was passed in show through here.
 */
package com.calvolia.priceminister.item;

import com.calvolia.priceminister.product.Price;

import java.util.ArrayList;

public class ItemInfo
{

	/**
	 * Holds the Mail, Message and ItemLog entries of the item together; when filled by
	 * ItemInfoResponseHandler, the list is already sorted newest first.
	 */
	private ArrayList<AbstractLog> allLogs;

	private boolean isNego;

	private String				   itemId;

	private String				   date;

	private Product				   product;

	private Price				   price;

	private Price				   advertPriceListed;

	private String				   shippingType;

	private String				   comment;

	private String				   itemStatus;

	private String				   itemState;

	private String				   itemStateLabel;

	private String				   paymentStatus;

	private String				   sellerScore;

	/**
	 * Stays null unless an availableactions element was closed while this item was being parsed.
	 */
	private ArrayList<Action>	   availableActions;

	private String				   quality;

	/**
	 * Null unless the item contained a claim element.
	 */
	private Claim				   claim;
	
	private String 				status;

	
	
	public ArrayList<AbstractLog> getAllLogs()
	{
		return allLogs;
	}


	public void setAllLogs(ArrayList<AbstractLog> allLogs)
	{
		this.allLogs = allLogs;
	}


	public boolean isNego()
	{
		return isNego;
	}


	public void setNego(boolean isNego)
	{
		this.isNego = isNego;
	}


	public String getItemId()
	{
		return itemId;
	}


	public void setItemId(String itemId)
	{
		this.itemId = itemId;
	}


	public String getDate()
	{
		return date;
	}


	/**
	 * Colons become a lowercase h, as in AbstractLog.setDate, so 10:05 is stored as 10h05; every
	 * colon is replaced, and a null argument throws NullPointerException.
	 */
	public void setDate(String date)
	{
		this.date = date.replaceAll(":", "h");
	}

	public Product getProduct()
	{
		return product;
	}


	public void setProduct(Product product)
	{
		this.product = product;
	}


	public Price getPrice()
	{
		return price;
	}


	public void setPrice(Price price)
	{
		this.price = price;
	}


	public Price getAdvertPriceListed()
	{
		return advertPriceListed;
	}


	public void setAdvertPriceListed(Price advertPriceListed)
	{
		this.advertPriceListed = advertPriceListed;
	}


	public String getComment()
	{
		return comment;
	}


	public void setComment(String comment)
	{
		this.comment = comment;
	}


	public String getShippingType()
	{
		return shippingType;
	}


	public void setShippingType(String shippingType)
	{
		this.shippingType = shippingType;
	}


	public String getItemStatus()
	{
		return itemStatus;
	}


	public void setItemStatus(String itemStatus)
	{
		this.itemStatus = itemStatus;
	}


	public String getItemState()
	{
		return itemState;
	}


	public void setItemState(String itemState)
	{
		this.itemState = itemState;
	}


	public String getItemStateLabel()
	{
		return itemStateLabel;
	}


	public void setItemStateLabel(String itemStateLabel)
	{
		this.itemStateLabel = itemStateLabel;
	}


	public String getPaymentStatus()
	{
		return paymentStatus;
	}


	public void setPaymentStatus(String paymentStatus)
	{
		this.paymentStatus = paymentStatus;
	}


	public String getSellerScore()
	{
		return sellerScore;
	}


	public void setSellerScore(String sellerScore)
	{
		this.sellerScore = sellerScore;
	}


	public ArrayList<Action> getAvailableActions()
	{
		return availableActions;
	}


	public void setAvailableActions(ArrayList<Action> availableActions)
	{
		this.availableActions = availableActions;
	}


	public String getQuality()
	{
		return quality;
	}


	public void setQuality(String quality)
	{
		this.quality = quality;
	}


	public Claim getClaim()
	{
		return claim;
	}


	public void setClaim(Claim claim)
	{
		this.claim = claim;
	}


	public String getStatus()
	{
		return status;
	}


	public void setStatus(String status)
	{
		this.status = status;
	}
	

}
