/*
 * Robolectric tests of the banner and offerwall parts of a started SampleActivity, run against a
 * loopback OrderServer. Each test gets a fresh server and app from Host.start. The main looper is
 * idled so that startup posts have run, and the log is cleared so that only the test's own lines
 * are checked. The server is stopped after each test.
 */
package com.vellavik.tjmammoth.android.cqqslengp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;

import com.google.ads.AdView;
import com.zennobex.android.jgxcore.JNIAdSystem;
import com.zennobex.android.jgxcore.JNIApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import orderserver.OrderServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdTest
{
	private OrderServer mServer = null;
	private JNIApp mApp = null;

	@Before
	public void start() throws Exception
	{
		mServer = new OrderServer();
		mApp = Host.start(mServer).get().mMainApp;
		shadowOf(getMainLooper()).idle();
		ShadowLog.clear();
	}

	@After
	public void stopServer()
	{
		mServer.stop();
	}

	/**
	 * Returns only the message text of lines logged under the tag since the last ShadowLog.clear,
	 * in the order they were logged.
	 */
	private static List<String> logs(String tag)
	{
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	@Test
	public void bannerIsAddedHiddenWithThePublisherIdAndFreed()
	{
		// Right after start, the frame is expected to hold exactly one AdView, gone and disabled.
		FrameLayout frame = mApp.mGameFrame;
		assertEquals(1, frame.getChildCount());
		View banner = frame.getChildAt(0);
		assertTrue(banner instanceof AdView);
		assertEquals(View.GONE, banner.getVisibility());
		assertFalse(banner.isEnabled());

		mApp.mAdSystem.freeAd();
		// Idled so that anything freeAd posted to the main looper has run before the frame is
		// checked.
		shadowOf(getMainLooper()).idle();
		assertEquals(0, frame.getChildCount());
		assertNull(mApp.mAdSystem.mAdMobView);

		// With the publisher id property set to null, a fresh initAd is expected to add no banner.
		mApp.setProperty("ADMOB_PUBLISHER_ID", null);
		mApp.mAdSystem.initAd();
		shadowOf(getMainLooper()).idle();
		assertEquals(0, frame.getChildCount());
	}

	@Test
	public void bannerCommandsGoToTheAdSdk()
	{
		JNIAdSystem ads = mApp.mAdSystem;
		// Each of the five calls is expected to hand K1O1Run exactly one command, logged in call
		// order once the looper has run what the calls posted. The expected strings are compared
		// as they stand.
		ads.showAd(1);
		ads.setAdType(2);
		ads.setAdType(2);
		ads.hideAd();
		ads.setAdType(3);
		shadowOf(getMainLooper()).idle();
		assertEquals(Arrays.asList("ngamerun:@0@0@0@01@11", "ngamerun:@0@0@0@00", "ngamerun:@0@0@0@01@11",
			"ngamerun:@0@0@0@00", "ngamerun:@0@0@0@00"), logs("K1O1Run"));
	}

	@Test
	public void offerwallAsksForAnOrderAndShowsIt() throws Exception
	{
		// With the card removed, show is expected to raise only the toast below and post no order.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		mApp.mAdways.show();
		shadowOf(getMainLooper()).idle();
		assertEquals("没有 SD 卡，不能显示。", ShadowToast.getTextOfLatestToast());

		// the first order the server gives is payId 1, so the show without a card posted nothing
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mApp.mAdways.show();
		// waitFor idles the looper while the order request runs on its thread, until
		// showPromotions has logged once.
		assertTrue(Host.waitFor(() -> logs("AppDriverDeveloper").size() == 1, 10000));
		assertEquals("showPromotions:1", logs("AppDriverDeveloper").get(0));

		// With offers off the server answers payId "-1", and no further showPromotions is expected
		// within a second.
		mServer.mOffers = false;
		mApp.mAdways.show();
		assertFalse(Host.waitFor(() -> logs("AppDriverDeveloper").size() > 1, 1000));

		ShadowToast.reset();
		// With the server stopped the order post fails, so an error toast is expected and
		// showPromotions still counts one.
		mServer.stop();
		mApp.mAdways.show();
		assertTrue(Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
		assertEquals("网络错误，请重试。", ShadowToast.getTextOfLatestToast());
		assertEquals(1, logs("AppDriverDeveloper").size());
	}
}
