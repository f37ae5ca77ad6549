/*
 * Checks that a cancel, made on the main thread right after request, leaves its listener told only
 * "cancel". A second request on the same JSONHttpRequest is expected to end in "done" with the
 * stub filled.
 */
package com.zennobex.android.jgxcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.vellavik.tjmammoth.android.cqqslengp.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import orderserver.OrderServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONHttpRequestTest
{
	@Test
	public void aCancelledRequestIsToldCancelAndNeverDone() throws Exception
	{
		OrderServer server = new OrderServer();
		final List<String> told = new ArrayList<String>();
		JSONHttpRequestListener listener = new JSONHttpRequestListener()
		{
			public void OnJSONRequestDone(JSONHttpRequestStub requestStub)
			{
				told.add("done");
			}

			public void OnJSONRequestError(JSONHttpRequestStub requestStub, int code)
			{
				told.add("error " + code);
			}

			public void OnJSONRequestCancel(JSONHttpRequestStub requestStub)
			{
				told.add("cancel");
			}
		};
		JSONHttpRequest request = new JSONHttpRequest(Robolectric.setupActivity(Activity.class));
		List<NameValuePair> params = Arrays.<NameValuePair>asList(new BasicNameValuePair("model", "2"), new BasicNameValuePair("payIds", "1"));

		// cancel runs before the looper is ever idled, so it always comes before that request's
		// posted result, which then finds mFinished set and is dropped.
		request.cancel(request.request(server.url(OrderServer.PAY_PATH), params, listener, null));
		JSONHttpRequestStub stub = request.request(server.url(OrderServer.PAY_PATH), params, listener, "user");
		Host.waitFor(() -> told.size() == 2, 10000);
		// The first wait's result is ignored. This wait expects no third call within 500 ms,
		// showing that the cancelled request's result was dropped.
		assertFalse(Host.waitFor(() -> told.size() > 2, 500));
		server.stop();

		// A fresh server has no order for payId 1, so its status reply is the empty array []. That
		// parses as a JSONArray, stored in both reply fields.
		assertEquals(Arrays.asList("cancel", "done"), told);
		assertSame(stub.mJSONObject, stub.mJSONArray);
		assertEquals(0, stub.mJSONArray.length());
		assertEquals("user", stub.mUserData);
	}
}
