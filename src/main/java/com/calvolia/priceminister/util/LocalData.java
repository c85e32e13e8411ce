/*
 * Holds one Inventoryresult in a static field shared by the whole process. It is null until
 * setInventoryresult is called, and any caller can replace it.
 */
package com.calvolia.priceminister.util;

import com.calvolia.priceminister.myads.Inventoryresult;

public class LocalData {

	private static Inventoryresult inventoryresult = null;

	public static Inventoryresult getInventoryresult() {
		return inventoryresult;
	}

	public static void setInventoryresult(Inventoryresult inventoryresult) {
		LocalData.inventoryresult = inventoryresult;
	}
	
	
}
