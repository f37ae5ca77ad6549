/*
 * Stand-in for the K1O1 ad SDK, which no registry serves: it logs the command strings it is handed,
 * as they are, and never holds the game open on quit.
 */
package com.k1o1.pppack;

import android.app.Activity;
import android.util.Log;

public class K1O1Run
{
	private static final String TAG = "K1O1Run";

	public static void ngamerun(Activity activity, String command)
	{
		Log.i(TAG, "ngamerun:" + command);
	}

	public static boolean ngamestop()
	{
		return false;
	}
}
