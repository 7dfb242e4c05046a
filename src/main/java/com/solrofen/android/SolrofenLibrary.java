/*
 * Connects native code to Android in-app billing, licence checking and the audio service. onCreate
 * starts the billing helper and builds reusable listeners. getProductInfo, PurchaseProduct and
 * checkLicense each start an asynchronous request, spin until the matching listener sets its
 * volatile done flag, then pass the result to a native method. Listeners keep results in fields
 * that the caller reads after its loop, so each listener is reset before its request starts.
 * onActivityResult routes purchase-flow results to the helper, and onDestroy releases the helper
 * and the licence checker.
 */
package com.solrofen.android;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;
import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;
import com.ideaworks3d.marmalade.LoaderActivity;

import java.util.ArrayList;
import java.util.List;

public class SolrofenLibrary extends LoaderActivity
{
 	/**
 	 * Set in onCreate to the most recently created instance.
 	 */
 	public static SolrofenLibrary m_Activity;
 	public boolean loop = true;
 	
 	/**
 	 * Created in onCreate, shared with pListen for consuming purchases, and disposed in onDestroy.
 	 */
 	private IabHelper mHelper;
 	/**
 	 * One inventory listener serves every getProductInfo call, which resets it before each query.
 	 */
 	private qListen mListener;
 	private pListen pListener;
 	
 	/**
 	 * SKU of the current getProductInfo call; qListen uses it to pick the details out of the
 	 * returned inventory, so it must be set before the query starts.
 	 */
 	private String queriedProduct;
 	
 	
 	private LicenseChecker mChecker;
 	private MyLicenseCheckerCallback mLicenseCheckerCallback;
 	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
 	
    /** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    // The superclass must initialise the activity before the helper and listeners are built on
	    // it.
	    super.onCreate(savedInstanceState);
        m_Activity = this;
        
        mListener = new qListen();
        // The helper uses this base64 public key to verify purchase signatures.
        mHelper = new IabHelper(this, "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtuPdbWEPZAdg5AZEKmoPtiUau1JyVJAjVFHNcyI2MMRk0FisGNWo3jn8aafVTkDNdRZ46NFypCheZuozdC6V15GU5JRqfTitSy+SyQHdEUCaQRRpQR9FfasN8XgMPzaEbAxMlvbZkaA6eO9HTnzQlLc+9EHtZZwuSB2tXh6DveOo6eCVujd0syifnmn3NZVdY1B8As/g1mj9EQV247vHO4BhrvsNHjgpYnLeWMh9NKFjhzGsogS5urdGPLL5i5jK//fHTRAqP4h9AVXVY7TfTT2guCHGA2rU8Jzt0TKodtdptfhy9JYrLzR4tgOt9NA2NWtDVxYY1F/2IYZgQmyHbQIDAQAB");
        
	    // Setup finishes asynchronously, and its result is only logged; no method waits for it.
	    mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
               public void onIabSetupFinished(IabResult result)
               {
                   if (!result.isSuccess())
                   {
                      Log.v("marmalade", "Problem starting up App Billing: " + result);
                   }
                   Log.v("marmalade", "succeeded :)");
               }
            });
	    
	    // The listener gets the helper so that it can consume a purchase as soon as the purchase
	    // succeeds.
	    pListener = new pListen(mHelper);
	    
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Log.d("marmalade", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// The helper accepts only the result of its own purchase flow, started with request code
		// 10001; any other result goes to the superclass.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) 
		{
			super.onActivityResult(requestCode, resultCode, data);
		} 
		else 
		{
			Log.d("marmalade", "onActivityResult handled by IABUtil.");
		}
	}
	
	public class qListen implements IabHelper.QueryInventoryFinishedListener
    {
    	/**
    	 * Volatile so that a write from the thread delivering the callback is seen by the spin
    	 * loop in getProductInfo.
    	 */
    	private volatile boolean done = false;
    	public boolean isDone()
    	{
    		return done;
    	}
    	private String m_title;
    	private String m_price;
    	private Inventory m_inventory;
    	public String getTitle()
    	{
    		return m_title;
    	}
    	public String getPrice()
    	{
    		return m_price;
    	}
    	public Inventory getInventory()
    	{
    		return m_inventory;
    	}
    	/**
    	 * Clearing the inventory means a failed query cannot leave an earlier inventory for
    	 * getProductInfo to consume; title and price need no clearing because every outcome
    	 * overwrites them.
    	 */
    	public void reset()
    	{
    		done = false;
    		m_inventory = null;
    	}
    	@Override
    	public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
    	{
    		// A failure and an empty result both report "Failed" for title and price and leave
    		// m_inventory null, so getProductInfo skips the consume step.
    		if (result.isFailure())
    		{
                Log.v("marmalade", "Failed to get product: " + result);
                m_title = "Failed";
                m_price = "Failed";
                done = true;
                return;
            }
    		else if (inventory.getSkuCount() == 0)
            {
                Log.v("marmalade", "No products");
                m_title = "Failed";
                m_price = "Failed";
                done = true;
    		}
    		else
    		{
    			m_inventory = inventory;
    			m_price = inventory.getSkuDetails(queriedProduct).getPrice();
    			m_title = inventory.getSkuDetails(queriedProduct).getTitle();
    			done = true;
    		}
    	}
    }
    
    public class pListen implements IabHelper.OnIabPurchaseFinishedListener
    {
    	private volatile boolean done = false;
    	/**
    	 * Stays false after reset unless the purchase succeeds.
    	 */
    	private boolean success = false;
    	private IabHelper mHelper;
    	public boolean isDone()
    	{
    		return done;
    	}
    	public boolean isSuccess()
    	{
    		return success;
    	}
    	public pListen(IabHelper helper)
    	{
    		mHelper = helper;
    	}
    	public void reset()
    	{
    		success = false;
    		done = false;
    	}
    	@Override
    	public void onIabPurchaseFinished(IabResult result, Purchase info) 
    	{
    		if (result.isFailure())
    		{
                Log.v("marmalade", "Purchase failed: " + result);
                done = true;
                return;
            }
    		else
    		{
    			IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() 
    			{
    		           public void onConsumeFinished(Purchase purchase, IabResult result)
    		           {
    		               
    		               if (result.isSuccess()) {
    		            	   Log.v("marmalade", "Product consumed");
    		               }
    		               else {
    		            	   Log.v("marmalade", "Product failed to consume" + result);
    		               }
    		           }
    		   };
        		// Consumption is started but not awaited, so success is reported as soon as the
        		// purchase completes, whatever the consume result.
        		mHelper.consumeAsync(info, mConsumeFinishedListener);
    			
        		Log.v("marmalade", "Purchase success, returning");
        		success = true;
        		done = true;
    		}
    	}
    }
    
    /**
     * Lets getProductInfo block until an already-owned product has been consumed.
     */
    public class consumeListener implements IabHelper.OnConsumeFinishedListener
    {
    	private volatile boolean done = false;
    	public boolean isDone()
    	{
    		return done;
    	}
    	public void reset()
    	{
    		done = false;
    	}
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result)
		{
			// Set before the outcome is checked, so a success and a failure both release the
			// waiting loop.
			done = true;
            if (result.isSuccess())
            {
         	   Log.v("marmalade", "Product consumed");
            }
            else
            {
         	   Log.v("marmalade", "Product failed to consume" + result);
            }
		}
    }
	
	/**
	 * Implemented in native code; each one delivers a finished request's result back across JNI.
	 */
	public native void sendProductInfo(String title, String price);
	public native void licenseResult(int result);
	public native void purchaseResult(boolean result);
	
	public boolean isMusicPlaying()
	{
		 AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		 // Reports whether AudioManager currently sees music playing.
		 if (audio.isMusicActive())
			 return true;
		 else
			 return false; 
	}
	
	/**
	 * Encodes the outcome in returnResult: 0 allowed, 1 not allowed, 2 to 7 specific application
	 * errors, 8 any other error, and -1 while unset.
	 */
	public class MyLicenseCheckerCallback implements LicenseCheckerCallback 
	{
		public volatile boolean done = false;
		public int returnResult = -1;
	    public void allow() 
	    {	
	        // A callback that arrives while the activity is finishing records nothing.
	        if (isFinishing()) 
	        {
	        }
	        else 
	        {
	        	returnResult = 0; //valid license
	        	done = true;
	        }
	    }

	    public void dontAllow() 
	    {
	        if (isFinishing()) 
	        {
	        }
	        else 
	        {
	        	returnResult = 1; //nope
	        	done = true;
	        }
	    }

	    public void applicationError(ApplicationErrorCode errorCode) 
	    {
	        if (isFinishing()) 
	        {
	        }
	        else 
	        {

	        	// Maps each error to its own code; for example, MISSING_PERMISSION gives 7.
	        	if (errorCode == ApplicationErrorCode.INVALID_PACKAGE_NAME) 
	        	{
	        		returnResult = 2;
	        	} 
	        	else if (errorCode == ApplicationErrorCode.NON_MATCHING_UID) 
	        	{
	        		returnResult = 3;
	        	} 
	        	else if (errorCode == ApplicationErrorCode.NOT_MARKET_MANAGED) 
	        	{
	        		returnResult = 4;
	        	} 
	        	else if (errorCode == ApplicationErrorCode.CHECK_IN_PROGRESS) 
	        	{
	        		returnResult = 5;
	        	} 
	        	else if (errorCode == ApplicationErrorCode.INVALID_PUBLIC_KEY) 
	        	{
	        		returnResult = 6;
	        	} 
	        	else if (errorCode == ApplicationErrorCode.MISSING_PERMISSION)
	        	{
	        		returnResult = 7;
	        	}
	        	else 
	        	{
	        		returnResult = 8;
	        	}
	        	done = true;
	        }
	    }
	}
	
	public void checkLicense(String publicKey)
	{
		
		final String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		mLicenseCheckerCallback = new MyLicenseCheckerCallback();
		// Construct the LicenseChecker with a policy.
		mChecker = new LicenseChecker(this, new ServerManagedPolicy(this,new AESObfuscator(SALT, getPackageName(), deviceId)),publicKey);
		Log.v("marmalade", "Checking license");
		mChecker.checkAccess(mLicenseCheckerCallback);
		// Blocks the caller until one of the callback's methods sets the volatile done flag.
		while (mLicenseCheckerCallback.done == false)
		{
			;
		}
		Log.v("marmalade", "we done lets return home son");
		// Sends the numeric outcome, for example 0 for a valid licence, to native code.
		licenseResult(mLicenseCheckerCallback.returnResult);

	}
	
    public void getProductInfo(String product)
    {
    	queriedProduct = product;
        
    	mListener.reset();
    	List<String> skuList = new ArrayList<String>(); 
    	skuList.add(product);
    	Log.v("marmalade", "checking " + product);
    	// Passing true asks for SKU details as well as owned purchases, which supplies the title
    	// and price.
    	mHelper.queryInventoryAsync(true, skuList, mListener);
    	// Waits for qListen, which sets done on success, on failure and on an empty result.
    	while (mListener.isDone() == false)
		{
			;
		}
    	if (mListener.getInventory() != null)
    	{
	    	// Consumes a product the user already owns before its details are reported, so that it
	    	// can be bought again, and waits for the consume to finish.
	    	if (mListener.getInventory().hasPurchase(product)) //already bought consume!
	    	{
	    		Log.v("marmalade", "Product already bought, remove it");
	    		consumeListener consumer = new consumeListener();
    			mHelper.consumeAsync(mListener.getInventory().getPurchase(product), consumer);
    			while (consumer.isDone() == false)
        		{
        			;
        		}
	    	}
    	}
    	// After a failed or empty query, both values are "Failed".
    	sendProductInfo(mListener.getTitle(), mListener.getPrice());
    }
    
    public void PurchaseProduct(String product)
    {
    	pListener.reset();
    	// Request code 10001 is the one the helper matches in onActivityResult; the result arrives
    	// in pListen.
    	mHelper.launchPurchaseFlow(this, product, 10001, pListener);
    	while (pListener.isDone() == false)
		{
			;
		}
    	// False when the purchase failed, true once it succeeded and its consume was started.
    	purchaseResult(pListener.isSuccess());
    }
    
    protected void onDestroy() 
    {
        super.onDestroy();
        // Each object may be absent: mChecker exists only after checkLicense has run.
        if (mHelper != null)
        {
           mHelper.dispose();
        }
        if (mChecker != null)
        {
        	 mChecker.onDestroy();
        }
    }
	
}
