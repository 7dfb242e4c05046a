/*
 * Stand-in for the Marmalade engine's native side: the receiver of SolrofenLibrary's three native
 * methods, as a Robolectric shadow (registered in robolectric.properties, with com.solrofen.android
 * instrumented). It logs each call and keeps it, in order, for the example and the tests to read.
 */
package com.ideaworks3d.marmalade;

import android.util.Log;

import com.solrofen.android.SolrofenLibrary;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(SolrofenLibrary.class)
public class ShadowSolrofenLibrary extends ShadowActivity
{
	/** Each call the engine received, such as "licenseResult(1)". */
	public final List<String> received = new CopyOnWriteArrayList<String>();

	@Implementation
	protected void sendProductInfo(String title, String price)
	{
		receive("sendProductInfo(" + title + ", " + price + ")");
	}

	@Implementation
	protected void licenseResult(int result)
	{
		receive("licenseResult(" + result + ")");
	}

	@Implementation
	protected void purchaseResult(boolean result)
	{
		receive("purchaseResult(" + result + ")");
	}

	private void receive(String call)
	{
		Log.i("marmalade", "engine received " + call);
		received.add(call);
	}
}
