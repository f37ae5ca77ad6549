/*
 * Sets up the game activity: properties are stored on mMainApp before SimpleActivity.onCreate
 * runs, and closing is gated by K1O1Run.ngamestop.
 */
package com.vellavik.tjmammoth.android.cqqslengp;

import android.os.Bundle;

import com.k1o1.pppack.K1O1Run;
import com.zennobex.android.jgxcore.SimpleActivity;

public class SampleActivity extends SimpleActivity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		K1O1Run.ngamerun(this, "789!0abc");
		/* messages to show when buy is failed, without network... */
		mMainApp.setProperty("MO9Purchase.NetworkError", "Network error, please try again.");
		mMainApp.setProperty("MO9Purchase.Connecting", "Connection……");
		
		mMainApp.setProperty("ADMOB_PUBLISHER_ID", "YOUR_ADMOB_PUBLISHER_ID");
		
		mMainApp.setProperty("MO9_APPID", "YOUR_MO9_APPID");
		
	    // Called last so the base class sees every property set above.
	    super.onCreate(savedInstanceState);
	}
	
	@Override
    public void finish() 
	{
		// When ngamestop returns true the activity stays open.
		if(!K1O1Run.ngamestop())
		{
		    super.finish();
		}
    }
}
