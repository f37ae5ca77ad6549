/*
 * Checks what a plain launch of SampleActivity leaves behind: the first command sent to K1O1Run,
 * the placeholder values of two properties, and the JNIApp's activity and frame, the frame being
 * the content view. It also checks that finish() is allowed to finish.
 */
package com.vellavik.tjmammoth.android.cqqslengp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SampleActivityTest
{
	@Test
	public void launchSetsThePropertiesAndShowsTheGameFrame()
	{
		SampleActivity activity = Robolectric.setupActivity(SampleActivity.class);

		// Robolectric clears ShadowLog between tests, so get(0) is the first command logged during
		// this launch.
		assertEquals("ngamerun:789!0abc", ShadowLog.getLogsForTag("K1O1Run").get(0).msg);
		assertEquals("YOUR_MO9_APPID", activity.mMainApp.getProperty("MO9_APPID"));
		assertEquals("YOUR_ADMOB_PUBLISHER_ID", activity.mMainApp.getProperty("ADMOB_PUBLISHER_ID"));
		assertSame(activity, activity.mMainApp.mMainActivity);
		// The first child of android.R.id.content is what setContentView was given.
		assertSame(activity.mMainApp.mGameFrame, ((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0));
	}

	@Test
	public void quitFinishesWhenTheAdSdkLetsGo()
	{
		SampleActivity activity = Robolectric.setupActivity(SampleActivity.class);
		activity.finish();
		assertTrue(activity.isFinishing());
	}
}
