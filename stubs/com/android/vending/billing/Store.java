/*
 * Stand-in for the Google Play store behind in-app billing, in memory: a catalogue (SKU -> title,
 * price) and the purchases owned. It answers unpaid: nothing is owned unless a caller's own
 * own(sku), or a buy screen answered RESULT_OK, puts it there. The example and the tests fill it.
 */
package com.android.vending.billing;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Store
{
	static final Map<String, SkuDetails> catalogue = new ConcurrentHashMap<String, SkuDetails>();
	static final Map<String, Purchase> owned = new ConcurrentHashMap<String, Purchase>();

	private Store()
	{
	}

	/** Puts a product in the catalogue. */
	public static void sell(String sku, String title, String price)
	{
		catalogue.put(sku, new SkuDetails(title, price));
	}

	/** Makes the user own a product, as a purchase made earlier would. */
	public static void own(String sku)
	{
		owned.put(sku, new Purchase(sku));
	}

	public static boolean owns(String sku)
	{
		return owned.containsKey(sku);
	}

	/** Empties the catalogue and the purchases. */
	public static void clear()
	{
		catalogue.clear();
		owned.clear();
	}
}
