/*
 * Stand-in for Google Play licensing (LVL): the checker, standing for the licence server. The
 * server can't be had here, so it always refuses: every check answers dontAllow(), on a thread of
 * its own as the real answer comes.
 */
package com.android.vending.licensing;

import android.content.Context;
import android.util.Log;

public class LicenseChecker
{
	public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey)
	{
	}

	public void checkAccess(LicenseCheckerCallback callback)
	{
		new Thread(callback::dontAllow, "LicenseChecker").start();
	}

	/** Releases the checker. */
	public void onDestroy()
	{
		Log.d("LicenseChecker", "destroyed");
	}
}
