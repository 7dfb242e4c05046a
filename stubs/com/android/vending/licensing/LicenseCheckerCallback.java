/*
 * Stand-in for Google Play licensing (LVL): the callback that a licence check answers through.
 * Only what the game's code calls.
 */
package com.android.vending.licensing;

public interface LicenseCheckerCallback
{
	void allow();

	void dontAllow();

	void applicationError(ApplicationErrorCode errorCode);

	/** Why a check could not be made. */
	enum ApplicationErrorCode
	{
		INVALID_PACKAGE_NAME,
		NON_MATCHING_UID,
		NOT_MARKET_MANAGED,
		CHECK_IN_PROGRESS,
		INVALID_PUBLIC_KEY,
		MISSING_PERMISSION
	}
}
