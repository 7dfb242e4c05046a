/*
 * Stand-in for Google Play in-app billing: what a query found, the details of the products asked
 * for that the store sells and the purchases owned.
 */
package com.android.vending.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory
{
	final Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();
	final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	/** How many products' details the query found. */
	public int getSkuCount()
	{
		return details.size();
	}

	public SkuDetails getSkuDetails(String sku)
	{
		return details.get(sku);
	}

	public boolean hasPurchase(String sku)
	{
		return purchases.containsKey(sku);
	}

	public Purchase getPurchase(String sku)
	{
		return purchases.get(sku);
	}
}
