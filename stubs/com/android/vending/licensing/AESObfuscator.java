/*
 * Stand-in for Google Play licensing (LVL): the obfuscator of the policy's stored answers. It
 * takes its arguments and does nothing more.
 */
package com.android.vending.licensing;

public class AESObfuscator
{
	public AESObfuscator(byte[] salt, String applicationId, String deviceId)
	{
	}
}
