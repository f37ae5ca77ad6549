/*
 * Stand-in for the Adways AppDriver offerwall SDK, which no registry serves: showPromotions logs
 * the identifier it is shown for.
 */
package net.adways.appdriver.sdk;

import android.app.Activity;
import android.util.Log;

public class AppDriverDeveloper
{
	public static String _identifier = null;

	public static void showPromotions(Activity activity)
	{
		Log.i("AppDriverDeveloper", "showPromotions:" + _identifier);
	}
}
