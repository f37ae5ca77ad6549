/*
 * Stand-in for the AdMob banner view, which no registry serves: a plain view that keeps its
 * publisher id and logs the loads asked of it.
 */
package com.google.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;

public class AdView extends View
{
	private String mAdUnitId = null;

	public AdView(Activity activity, AdSize adSize, String adUnitId)
	{
		super(activity);
		mAdUnitId = adUnitId;
	}

	/**
	 * Only logs the unit id here; the AdMob AdView requests an ad over the network and shows it.
	 */
	public void loadAd(AdRequest request)
	{
		Log.i("AdView", "loadAd:" + mAdUnitId);
	}

	public void destroy()
	{
	}
}
