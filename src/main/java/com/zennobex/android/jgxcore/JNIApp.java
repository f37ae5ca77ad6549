/*
 * Holds the shell's shared state: the activity, a FrameLayout made its content view, and a
 * name-to-value property map. onCreate must run first, because it builds the frame and only then
 * creates and initializes the ad, offerwall and purchase parts in that order, each handed this
 * object. onActivityResult and onDestroy only forward to those parts.
 */
package com.zennobex.android.jgxcore;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;

/**
 * Keeps the properties that the activity sets, holds the game frame, and creates the shell's parts
 * once the activity is created, so that they read the properties set before.
 */
public class JNIApp
{
	/**
	 * Runs once, when the class is first used. If the library can't be loaded,
	 * UnsatisfiedLinkError propagates and the class can't be used.
	 */
	static
	{
		System.loadLibrary("game");
	}

	public Activity mMainActivity = null;
	public FrameLayout mGameFrame = null;
	public View mGLView = null;

	public JNIAdSystem mAdSystem = null;
	public Adways mAdways = null;
	public MO9Purchase mPurchase = null;

	/**
	 * Null values are kept as well, so getProperty gives null both for a name never set and for
	 * one set to null.
	 */
	private HashMap<String, String> mProperties = new HashMap<String, String>();

	public void setProperty(String name, String value)
	{
		mProperties.put(name, value);
	}

	public String getProperty(String name)
	{
		return mProperties.get(name);
	}

	public void onCreate(Activity activity)
	{
		mMainActivity = activity;
		// The frame exists before the parts below are built, so they can add views to mGameFrame
		// during their init.
		mGameFrame = new FrameLayout(activity);
		activity.setContentView(mGameFrame);

		mAdSystem = new JNIAdSystem(this);
		mAdSystem.initAd();
		mAdways = new Adways(activity, this);
		mAdways.init();
		mPurchase = new MO9Purchase(activity, this);
		mPurchase.initPurchase();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// mPurchase and mAdSystem are set only in onCreate, so this and onDestroy throw
		// NullPointerException if called before it.
		mPurchase.onActivityResult(requestCode, resultCode, data);
	}

	public void onDestroy()
	{
		mPurchase.freePurchase();
		mAdSystem.freeAd();
	}
}
