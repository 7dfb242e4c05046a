/*
 * Stand-in for Google Play in-app billing: a product's details as the store lists them.
 */
package com.android.vending.billing;

public class SkuDetails
{
	private final String title;
	private final String price;

	SkuDetails(String title, String price)
	{
		this.title = title;
		this.price = price;
	}

	public String getTitle()
	{
		return title;
	}

	public String getPrice()
	{
		return price;
	}
}
