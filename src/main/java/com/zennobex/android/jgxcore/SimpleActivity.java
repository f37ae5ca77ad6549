/*
 * Activity that hands its create, activity-result and destroy callbacks to one JNIApp. Create and
 * result call super first. Destroy frees the app's parts before super.onDestroy.
 */
package com.zennobex.android.jgxcore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * mMainApp is there from construction, so a subclass sets its properties before onCreate; onCreate
 * then builds the game frame and the shell's parts.
 */
public class SimpleActivity extends Activity
{
	public JNIApp mMainApp = new JNIApp();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mMainApp.onCreate(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		mMainApp.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy()
	{
		mMainApp.onDestroy();
		super.onDestroy();
	}
}
