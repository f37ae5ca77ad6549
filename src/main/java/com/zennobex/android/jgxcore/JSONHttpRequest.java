/*
 * Posts URL-encoded forms, one new thread per request, and reports back through a Handler on the
 * activity's main looper. request returns its JSONHttpRequestStub at once. The worker fills the
 * stub's reply fields and then posts a Runnable that tells the listener. Both that Runnable and
 * cancel check and set mFinished on the main thread, so each request's listener is told exactly
 * once, provided cancel is called on the main thread.
 */
package com.zennobex.android.jgxcore;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Posts a form off the UI thread and tells the listener on the UI thread: Done with the parsed
 * reply, Error with the HTTP status (-1 for no answer, or an answer that is not JSON), or Cancel.
 */
public class JSONHttpRequest
{
	private static final String TAG = "JSONHttpRequest";

	private static final int kNoJSON = -1;

	private Handler mHandler = null;

	public JSONHttpRequest(Activity activity)
	{
		// Bound to the main looper, so the listener is always called on the UI thread, whatever
		// thread called request.
		mHandler = new Handler(activity.getMainLooper());
	}

	public JSONHttpRequestStub request(final String url, final List<NameValuePair> params, final JSONHttpRequestListener listener, Object userData)
	{
		final JSONHttpRequestStub stub = new JSONHttpRequestStub();
		stub.mListener = listener;
		stub.mUserData = userData;
		new Thread()
		{
			@Override
			public void run()
			{
				final int code = post(stub, url, params);
				mHandler.post(new Runnable()
				{
					public void run()
					{
						// A cancel that ran first has already set mFinished, so the finished
						// result is dropped here. The network call itself is never interrupted and
						// still runs to its end.
						if (stub.mFinished)
							return;
						stub.mFinished = true;
						if (code == HttpURLConnection.HTTP_OK)
							listener.OnJSONRequestDone(stub);
						else
							listener.OnJSONRequestError(stub, code);
					}
				});
			}
		}.start();
		return stub;
	}

	/**
	 * On a request that is already finished this does nothing, so calling cancel twice, or after
	 * the result, tells the listener nothing more.
	 */
	public void cancel(JSONHttpRequestStub stub)
	{
		if (!stub.mFinished)
		{
			stub.mFinished = true;
			stub.mListener.OnJSONRequestCancel(stub);
		}
	}

	private static int post(JSONHttpRequestStub stub, String url, List<NameValuePair> params)
	{
		try
		{
			StringBuilder form = new StringBuilder();
			for (NameValuePair pair : params)
			{
				// Joins encoded name=value pairs with '&'. A null value leaves just "name=". For
				// example, model=2 and payIds=1,2 give "model=2&payIds=1%2C2". A null params list
				// throws inside the try and ends as -1.
				form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
				if (pair.getValue() != null)
					form.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
			// Enabling output makes HttpURLConnection send a POST.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			int code = connection.getResponseCode();
			// A non-200 status is handed to the listener as the error code, and its body is never
			// read.
			if (code != HttpURLConnection.HTTP_OK)
				return code;
			// The \A delimiter makes next() return the whole body as one token. An empty body
			// makes next() throw NoSuchElementException, which is caught and ends as -1.
			Object value = new JSONTokener(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next()).nextValue();
			// A bare string or number parses but is not accepted, and falls through to -1, leaving
			// both reply fields null.
			if (value instanceof JSONObject || value instanceof JSONArray)
			{
				// Written on the worker thread before the result is posted to the handler, so the
				// listener reads them already filled.
				stub.mJSONObject = value;
				if (value instanceof JSONArray)
					stub.mJSONArray = (JSONArray)value;
				return code;
			}
		}
		catch (Exception ex)
		{
			// Any failure, from a bad URL or an I/O error to unparsable JSON, is logged at info
			// level and reported as -1.
			Log.i(TAG, "request " + url + ":" + ex);
		}
		return kNoJSON;
	}
}
