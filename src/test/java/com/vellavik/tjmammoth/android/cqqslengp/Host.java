/*
 * Shared helpers for the Robolectric tests and the Start run. start sets the two order-server URLs
 * on the activity's JNIApp before setup runs onCreate. waitFor lets a test follow work that ends
 * on other threads. update captures what MO9Purchase prints to System.out.
 */
package com.vellavik.tjmammoth.android.cqqslengp;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.zennobex.android.jgxcore.JNIApp;
import com.zennobex.android.jgxcore.MO9Purchase;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;

import orderserver.OrderServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Does the host's part for the tests and the start: launches SampleActivity with the order
 * server's URLs set, and runs the main looper while the requests go on.
 */
public class Host
{
	public static ActivityController<SampleActivity> start(OrderServer server)
	{
		ActivityController<SampleActivity> controller = Robolectric.buildActivity(SampleActivity.class);
		// get() gives the activity before onCreate, but its mMainApp already exists, so the URLs
		// must be set here, before setup().
		JNIApp app = controller.get().mMainApp;
		app.setProperty("MO9Purchase.PayURL", server.url(OrderServer.PAY_PATH));
		app.setProperty("Adways.RequestOrderURL", server.url(OrderServer.ORDER_PATH));
		return controller.setup();
	}

	/* runs the main looper until the condition holds or the time is up, and answers the condition */
	public static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception
	{
		// With millis of zero or less the loop never runs, and the answer is false without the
		// condition being checked.
		long end = System.currentTimeMillis() + millis;
		boolean done = false;
		while (!done && System.currentTimeMillis() < end)
		{
			// The sleep lets worker threads make progress, and idling runs the handler posts they
			// made. The condition is checked only afterwards, so even a condition that already
			// holds costs one 10 ms step.
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
			done = condition.call();
		}
		return done;
	}

	/* what the game's native library is handed by one update() */
	public static String update(MO9Purchase purchase)
	{
		PrintStream out = System.out;
		ByteArrayOutputStream lines = new ByteArrayOutputStream();
		// Auto-flushing, so every line is in the buffer once update returns. The finally block
		// restores System.out even if update throws.
		System.setOut(new PrintStream(lines, true));
		try
		{
			purchase.update();
		}
		finally
		{
			System.setOut(out);
		}
		// Decoded with the platform's default charset.
		return lines.toString();
	}
}
