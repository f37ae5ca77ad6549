/*
 * Stand-in for the MO9 payment activity, which no registry serves: it takes no payment, and
 * finishes at once, unpaid (RESULT_CANCELED).
 */
package com.mokredit.payment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class MktPayment extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MktPluginSetting setting = (MktPluginSetting)getIntent().getSerializableExtra("mokredit_android");
		Log.i("MktPayment", "unpaid:" + setting.mUrl);
		setResult(RESULT_CANCELED);
		finish();
	}
}
