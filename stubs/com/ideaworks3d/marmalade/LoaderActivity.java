/*
 * Stand-in for the Marmalade engine's activity, which the game's activity extends. The engine
 * itself is not rebuilt: this is a plain Activity, and nothing more of it is called.
 */
package com.ideaworks3d.marmalade;

import android.app.Activity;

public class LoaderActivity extends Activity
{
}
