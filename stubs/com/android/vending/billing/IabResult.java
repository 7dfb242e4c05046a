/*
 * Stand-in for Google Play in-app billing: the outcome of a billing call.
 */
package com.android.vending.billing;

public class IabResult
{
	private final boolean success;
	private final String message;

	IabResult(boolean success, String message)
	{
		this.success = success;
		this.message = message;
	}

	public boolean isSuccess()
	{
		return success;
	}

	public boolean isFailure()
	{
		return !success;
	}

	@Override
	public String toString()
	{
		return "IabResult: " + message + (success ? "" : " (failure)");
	}
}
