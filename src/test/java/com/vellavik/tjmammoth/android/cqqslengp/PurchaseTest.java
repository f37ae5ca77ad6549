/*
 * Robolectric tests of MO9Purchase against a loopback OrderServer: buying opens the payment
 * activity, paid orders are polled and handed to the game through update, server failures come
 * back as failed deliveries, and pending orders outlive a restart. Because the requests run on
 * other threads, buy waits for the started activity and deliver waits for printed lines. Each test
 * starts from a new server, whose payIds count up from 1.
 */
package com.vellavik.tjmammoth.android.cqqslengp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;

import com.mokredit.payment.MktPayment;
import com.mokredit.payment.MktPluginSetting;
import com.zennobex.android.jgxcore.MO9Purchase;

import java.util.Arrays;

import orderserver.OrderServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest
{
	private OrderServer mServer = null;

	@Before
	public void startServer() throws Exception
	{
		mServer = new OrderServer();
	}

	@After
	public void stopServer()
	{
		mServer.stop();
	}

	/* buys the item and answers the payment activity that is started for it */
	private IntentForResult buy(final SampleActivity activity, String item) throws Exception
	{
		activity.mMainApp.mPurchase.payPurchase(item, "6", item, "", "", "CNY", "", "uid", "", "", "data");
		final IntentForResult[] started = new IntentForResult[1];
		// The activity is captured inside the lambda, so the one that ended the wait is the one
		// returned. A one-element array holds it because a lambda can't assign a local variable.
		assertTrue(Host.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null, 10000));
		return started[0];
	}

	/* what update() hands to the game until the count of deliveries is reached */
	private String[] deliver(final MO9Purchase purchase, final int count) throws Exception
	{
		final StringBuilder lines = new StringBuilder();
		// Each pass appends one update() output and counts the newlines in everything collected so
		// far. On timeout the lines gathered so far are returned. Sorting lets tests compare
		// against a fixed order, whatever order deliveries came in.
		Host.waitFor(() -> lines.append(Host.update(purchase)).chars().filter(c -> c == '\n').count() >= count, 10000);
		String[] delivered = lines.toString().split("\n");
		Arrays.sort(delivered);
		return delivered;
	}

	@Test
	public void buyPostsTheItemAndOpensItsPaymentPage() throws Exception
	{
		SampleActivity activity = Host.start(mServer).get();
		IntentForResult payment = buy(activity, "gem");
		// The latest dialog is expected to be the progress spinner, already dismissed once the
		// order answer arrived.
		ProgressDialog spinner = (ProgressDialog)ShadowDialog.getLatestDialog();
		assertEquals("Connection……", shadowOf(spinner).getMessage());
		assertFalse(spinner.isShowing());
		assertEquals(100, payment.requestCode);
		assertEquals(MktPayment.class.getName(), payment.intent.getComponent().getClassName());
		MktPluginSetting setting = (MktPluginSetting)payment.intent.getSerializableExtra("mokredit_android");
		// payId 1 because this is the server's first order. The URL is the page the server sent
		// back as msg.
		assertEquals(mServer.url(OrderServer.PAY_PATH) + "/page?payId=1&itemid=gem", setting.mUrl);
	}

	@Test
	public void orderStatusIsPolledAfterPaymentAndDelivered() throws Exception
	{
		SampleActivity activity = Host.start(mServer).get();
		MO9Purchase purchase = activity.mMainApp.mPurchase;
		purchase.startPurchase(600, 3);
		buy(activity, "gem");
		buy(activity, "coin");
		IntentForResult payment = buy(activity, "key");
		// gem got payId 1, coin 2 and key 3. With statuses 1, 2 and 4, gem is expected to be
		// delivered with 1 and coin with 0, and only two lines are waited for.
		mServer.setStatus("1", 1);
		mServer.setStatus("2", 2);
		mServer.setStatus("3", 4);

		// A result, even a cancelled one, is expected to start the polling that delivers the
		// orders.
		shadowOf(activity).receiveResult(payment.intent, Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList("nativeOnPurchaseDone 0 coin 2 data", "nativeOnPurchaseDone 1 gem 1 data"),
			Arrays.asList(deliver(purchase, 2)));
	}

	@Test
	public void paymentErrorsShowTheNetworkErrorAndFail() throws Exception
	{
		SampleActivity activity = Host.start(mServer).get();
		MO9Purchase purchase = activity.mMainApp.mPurchase;
		purchase.startPurchase(600, 3);

		// the server answers an order without an item with no payId
		purchase.payPurchase("", "6", "", "", "", "CNY", "", "uid", "", "", "data");
		// With no payId, the purchase is expected to fail at once, as a line with 0 and two empty
		// fields, plus the error toast.
		assertEquals("nativeOnPurchaseDone 0   data", deliver(purchase, 1)[0]);
		assertEquals("Network error, please try again.", ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		// With the server stopped the order post gets no answer. The line is expected to keep the
		// item id but leave the next field empty.
		mServer.stop();
		purchase.payPurchase("gem", "6", "Gem", "", "", "CNY", "", "uid", "", "", "data");
		assertEquals("nativeOnPurchaseDone 0 gem  data", deliver(purchase, 1)[0]);
		assertEquals("Network error, please try again.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pendingOrdersArePolledAgainAfterARestart() throws Exception
	{
		ActivityController<SampleActivity> first = Host.start(mServer);
		buy(first.get(), "gem");
		// The first run leaves payId 1 unpaid. The second start, on the same server, is expected
		// to poll it after startPurchase and deliver gem with status 1.
		first.destroy();

		mServer.setStatus("1", 1);
		MO9Purchase purchase = Host.start(mServer).get().mMainApp.mPurchase;
		purchase.startPurchase(600, 3);
		assertEquals("nativeOnPurchaseDone 1 gem 1 data", deliver(purchase, 1)[0]);
	}
}
