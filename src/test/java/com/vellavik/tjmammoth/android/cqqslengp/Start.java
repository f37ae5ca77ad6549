/*
 * One printed walk through the shell, with no assertions. It streams the log to System.out and
 * starts SampleActivity against a loopback OrderServer. Then it shows and hides the banner, shows
 * the offerwall and waits for its order, and buys an item. It runs the payment activity from the
 * started intent by hand, feeds its result code back to the host, and prints what update delivers
 * to the game.
 */
package com.vellavik.tjmammoth.android.cqqslengp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.ViewGroup;

import com.mokredit.payment.MktPayment;
import com.zennobex.android.jgxcore.JNIApp;

import net.adways.appdriver.sdk.AppDriverDeveloper;

import orderserver.OrderServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start, outside the test run (mvn test -Dtest=Start): launches SampleActivity as the host
 * does, makes the game's calls once, and prints the program's log and what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start() throws Exception
	{
		// Set before anything is started, so every log line from here on is printed.
		ShadowLog.stream = System.out;
		OrderServer server = new OrderServer();
		SampleActivity activity = Host.start(server).get();
		JNIApp app = activity.mMainApp;
		System.out.println("content view: " + ((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0));

		app.mAdSystem.showAd(1);
		app.mAdSystem.hideAd();
		// Without mounted storage, show only toasts and posts no order, as AdTest checks.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app.mAdways.show();
		// Each waitFor result is ignored, so after a timeout the run goes on and prints what it
		// has, null included.
		Host.waitFor(() -> AppDriverDeveloper._identifier != null, 10000);
		System.out.println("offerwall order: " + AppDriverDeveloper._identifier);

		app.mPurchase.startPurchase(600, 3);
		app.mPurchase.payPurchase("gem", "6", "Gem", "100 gems", "zh_CN", "CNY", "", "player", "", "", "level 1");
		final ShadowActivity host = shadowOf(activity);
		// peek leaves the started intent in place, so the get on the next line returns it.
		Host.waitFor(() -> host.peekNextStartedActivityForResult() != null, 10000);
		IntentForResult payment = host.getNextStartedActivityForResult();
		// The MktPayment activity finishes in onCreate with RESULT_CANCELED, and that code is what
		// is passed back to the host.
		Activity paying = Robolectric.buildActivity(MktPayment.class, payment.intent).setup().get();
		System.out.println("payment activity finished: " + paying.isFinishing() + ", result " + shadowOf(paying).getResultCode());
		host.receiveResult(payment.intent, shadowOf(paying).getResultCode(), null);
		// Waits for a MO9Purchase log line containing "status:" before asking update for
		// deliveries.
		Host.waitFor(() -> ShadowLog.getLogsForTag("MO9Purchase").toString().contains("status:"), 10000);
		System.out.println("delivered to the game: [" + Host.update(app.mPurchase) + "]");
		server.stop();
	}
}
