/*
 * Stand-in for Google Play in-app billing: a purchase the user owns.
 */
package com.android.vending.billing;

public class Purchase
{
	final String sku;

	Purchase(String sku)
	{
		this.sku = sku;
	}
}
