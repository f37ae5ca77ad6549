/*
 * Per-request record shared by the worker thread, the main-thread result post and the caller, who
 * reads the reply and the user data from it inside the listener.
 */
package com.zennobex.android.jgxcore;

import org.json.JSONArray;

/**
 * One request of a JSONHttpRequest: mJSONObject holds the parsed reply, mJSONArray the same reply
 * when it is an array, mUserData what the caller handed in.
 */
public class JSONHttpRequestStub
{
	public Object mJSONObject = null;
	public JSONArray mJSONArray = null;
	public Object mUserData = null;

	JSONHttpRequestListener mListener = null;
	/* set on the UI thread once the listener is told, so it is told only once */
	boolean mFinished = false;
}
