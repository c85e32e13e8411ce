/*
 * Gathers an item-info reply: the seller and purchase ids, the ItemInfo object and an error. Only
 * the error and the item info have getters. The two ids can be set but not read back from this
 * class.
 */
package com.calvolia.priceminister.item;

import com.calvolia.priceminister.util.ErrorResponse;

/**
 * The getiteminfos reply: the item with its logs, or the error.
 */
public class ItemInfoResponse {

	private ErrorResponse errorResponse;
	private String sellerId;
	private String purchaseId;
	private ItemInfo itemInfo;

	public ErrorResponse getErrorResponse() {
		return errorResponse;
	}

	public void setErrorResponse(ErrorResponse errorResponse) {
		this.errorResponse = errorResponse;
	}

	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}

	public void setPurchaseId(String purchaseId) {
		this.purchaseId = purchaseId;
	}

	public ItemInfo getItemInfo() {
		return itemInfo;
	}

	public void setItemInfo(ItemInfo itemInfo) {
		this.itemInfo = itemInfo;
	}

}
