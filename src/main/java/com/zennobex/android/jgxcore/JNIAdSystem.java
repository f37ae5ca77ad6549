/*
 * Controls an AdMob banner inside the game frame by routing every public call through AdHandler
 * messages: 3 creates and loads the banner hidden, 4 removes and destroys it, 0 and 1 show it at
 * top or bottom, -1 hides it, and 2 changes the ad type. The handler remembers whether an ad is
 * shown, along with its position and type, so a type change shows it again at the last position.
 * Showing and hiding are passed to K1O1Run.ngamerun as fixed strings; showADDel and hideAdDel
 * place, reveal and hide the current view directly.
 */
package com.zennobex.android.jgxcore;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.k1o1.pppack.K1O1Run;

public class JNIAdSystem 
{
	/* main app reference */
	private JNIApp mMainApp = null;
	public AdView mAdMobView = null;
	private AdHandler mAdHandler = null;
	public JNIAdSystem(JNIApp app)
	{
		mMainApp = app;
		// AdHandler takes no Looper argument, so messages run on the thread that built this
		// object, which must have a Looper.
		mAdHandler = new AdHandler();
	}
	
	public void initAd()
	{
		mAdHandler.sendEmptyMessage(3);
	}
	
	public void freeAd()
	{
		mAdHandler.sendEmptyMessage(4);
	}
	
	public void showAd(int pos)
	{
		// Only 0 or 1 belong here, because 2, 3, 4 and -1 are the other commands.
		mAdHandler.sendEmptyMessage(pos);
	}
	public void hideAd(){
		mAdHandler.sendEmptyMessage(-1);
	}
	
	public void setAdType(int type)
	{
		Message ms = new Message();
		ms.what = 2;
		ms.arg1 = type;
		mAdHandler.sendMessage(ms);
	}
	
	public class AdHandler extends Handler
	{
		private View mCurAdView = null;
		private boolean mShowAd = false;
		private int mAdType = 0;
		private int mAdPos = 0;
		private final int ADTYPE_ADMOB = 1;
		
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
				case 3:
					{
						String admobid = mMainApp.getProperty("ADMOB_PUBLISHER_ID");
						if (admobid != null)
						{
							mAdMobView = new AdView(mMainApp.mMainActivity, AdSize.BANNER, admobid);
							mAdMobView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT,Gravity.CENTER_HORIZONTAL));
							// The banner starts disabled and gone, so it loads without showing
							// until a show message arrives.
							mAdMobView.setEnabled(false);
							mAdMobView.setVisibility(View.GONE);
							mMainApp.mGameFrame.addView(mAdMobView);
							mAdMobView.loadAd(new AdRequest());
						}
					}
				break;
				case 4:
					{
						if (mAdMobView != null)
						{
							mMainApp.mGameFrame.removeView(mAdMobView);
							mAdMobView.destroy();
							mAdMobView = null;
						}
						mCurAdView = null;
					}
				break;
				case 2:
				{
					// A repeated type does nothing; a new type hides the ad and, if one was
					// showing, shows it again at the stored position, e.g. shown at bottom (1),
					// then type 1 gives a hide followed by showAD(1).
					if(mAdType != msg.arg1)
					{
						hideAd();
						mAdType = msg.arg1;
						if(mShowAd){
							showAD(mAdPos);
						}
					}
					break;
				}
				case 0:
				case 1:
				{
					// The position is stored so that a later type change can show the ad at the
					// same place.
					mAdPos = msg.what;
					showAD(msg.what);
					mShowAd = true;
					break;
				}
				case -1:
				{
					hideAd();
					mShowAd = false;
					break;
				}
			}
		}
		
		/**
		 * Both branches pick the AdMob view, so any type yields it.
		 */
		private void setType(int type)
		{
			switch(type)
			{
				case ADTYPE_ADMOB:
				{
					mCurAdView = mAdMobView;
					break;
				}
				default:
				{
					mCurAdView = mAdMobView;
				}
			}
		}
		private void showADDel(int pos)
		{
			if(mCurAdView == null){
				setType(mAdType);
			}
			
			if(mCurAdView != null)
			{
				
				mAdPos = pos;
				LayoutParams layoutparams = null;
				if(mCurAdView == mAdMobView)
				{
					layoutparams = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
				}
				
				// Position 0 anchors to the top and any other value to the bottom; layoutparams is
				// set only when the current view is the AdMob view, which setType always picks.
				if(mAdPos == 0){
					layoutparams.gravity = Gravity.TOP| Gravity.CENTER_HORIZONTAL;
				}else{
					layoutparams.gravity = Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL;
				}
				
				mCurAdView.setLayoutParams(layoutparams);
				mCurAdView.setVisibility(View.VISIBLE);
				mCurAdView.setEnabled(true);
				mMainApp.mGameFrame.bringChildToFront(mCurAdView);
			}
		}
		private void hideAdDel(){
			if(mCurAdView != null)
			{
				mCurAdView.setVisibility(View.GONE);
				mCurAdView.setEnabled(false);
				if (mMainApp.mGLView != null) 
				{
					// Brings the GL view back above the banner, reversing the bringChildToFront
					// done in showADDel.
					mMainApp.mGameFrame.bringChildToFront(mMainApp.mGLView);
				}
			}
		}
		private void hideAd(){
			
			K1O1Run.ngamerun(null, "@0@0@0@00");
			
		}
		private void showAD(int pos)
		{
			String ad = "@0@0@0@01@1";
			
			// The position is appended as digits, so pos 1 gives "@0@0@0@01@11".
			ad += pos;
			K1O1Run.ngamerun(null, ad);
		}
	
	}
}
