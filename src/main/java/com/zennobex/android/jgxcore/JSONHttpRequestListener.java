/*
 * Callbacks a JSONHttpRequest makes on the main thread; for each request only one of the three is
 * ever called.
 */
package com.zennobex.android.jgxcore;

/**
 * Told on the UI thread how a JSONHttpRequest ended.
 */
public interface JSONHttpRequestListener
{
	public void OnJSONRequestDone(JSONHttpRequestStub requestStub);

	public void OnJSONRequestError(JSONHttpRequestStub requestStub, int code);

	public void OnJSONRequestCancel(JSONHttpRequestStub requestStub);
}
