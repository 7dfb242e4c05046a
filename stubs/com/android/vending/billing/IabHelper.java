/*
 * Stand-in for Google Play in-app billing's helper, working against the in-memory Store: setup
 * succeeds, queries and consumes answer from the Store, and a purchase opens a stand-in buy screen
 * whose result comes back through the activity's onActivityResult. Each asynchronous answer comes
 * on a thread of its own.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

public class IabHelper
{
	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private int requestCode;
	private String purchasingSku;
	private OnIabPurchaseFinishedListener purchaseListener;

	public IabHelper(Context context, String base64PublicKey)
	{
	}

	public void startSetup(OnIabSetupFinishedListener listener)
	{
		answer(() -> listener.onIabSetupFinished(new IabResult(true, "Setup successful.")));
	}

	/** An Inventory with the details of the listed SKUs that the Store sells, and all owned. */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			QueryInventoryFinishedListener listener)
	{
		Inventory inventory = new Inventory();
		inventory.purchases.putAll(Store.owned);
		for (String sku : querySkuDetails ? moreSkus : List.<String>of())
		{
			if (Store.catalogue.containsKey(sku))
			{
				inventory.details.put(sku, Store.catalogue.get(sku));
			}
		}
		answer(() -> listener.onQueryInventoryFinished(new IabResult(true, "Inventory refreshed."), inventory));
	}

	/** Removes an owned purchase; fails for one not owned. */
	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener)
	{
		boolean owned = Store.owned.remove(purchase.sku) != null;
		IabResult result = new IabResult(owned, (owned ? "Consumed " : "Not owned: ") + purchase.sku);
		answer(() -> listener.onConsumeFinished(purchase, result));
	}

	/** Opens the buy screen for a SKU the Store sells; for another SKU, fails at once. */
	public synchronized void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener)
	{
		if (!Store.catalogue.containsKey(sku))
		{
			answer(() -> listener.onIabPurchaseFinished(new IabResult(false, "Unknown SKU: " + sku), null));
			return;
		}
		this.requestCode = requestCode;
		purchasingSku = sku;
		purchaseListener = listener;
		activity.startActivityForResult(new Intent("com.android.vending.billing.BUY").putExtra("sku", sku), requestCode);
	}

	/**
	 * False when the result is not for the purchase under way. RESULT_OK makes the product owned
	 * and hands it to the listener; any other result is a failure.
	 */
	public synchronized boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (purchaseListener == null || requestCode != this.requestCode)
		{
			return false;
		}
		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		if (resultCode != Activity.RESULT_OK)
		{
			listener.onIabPurchaseFinished(new IabResult(false, "Buy screen answered " + resultCode), null);
			return true;
		}
		Store.own(purchasingSku);
		listener.onIabPurchaseFinished(new IabResult(true, "Purchased."), Store.owned.get(purchasingSku));
		return true;
	}

	/** Releases the helper; the stand-in holds nothing, so it only logs. */
	public void dispose()
	{
		Log.d("IabHelper", "disposed");
	}

	private static void answer(Runnable callback)
	{
		new Thread(callback, "IabHelper").start();
	}
}
