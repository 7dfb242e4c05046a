/*
 * Stand-in for Google Play licensing (LVL): the policy. It takes its arguments and does nothing
 * more, as the stand-in checker never asks it.
 */
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy
{
	public ServerManagedPolicy(Context context, AESObfuscator obfuscator)
	{
	}
}
