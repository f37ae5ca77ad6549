/*
 * Requests an order id from a payment server and, when one comes back, opens the AppDriver
 * promotions screen with it. The constructor collects the package name, a device id and the app
 * version. init may replace the request URL with the JNIApp property Adways.RequestOrderURL, so it
 * should run before show. show posts a message to a Handler, whose callback checks that external
 * storage is mounted and then posts the device fields. The payId in the JSON reply drives
 * startPlugin.
 */
package com.zennobex.android.jgxcore;

import android.app.Activity;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.adways.appdriver.sdk.AppDriverDeveloper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Adways
{
	private static final String TAG = "Adways";

	private String mRequestOrderURL = "http://pay.example/pay/adways";
	
	private String mIMEI = "";//IMEI号
	private String mPackageName = "";
	private String mGVersion = "";//游戏版本号
	
	private Activity mMainActivity = null;
	private JNIApp mApp = null;
	private Handler mHandler = null;
	
	private JSONHttpRequest mJSONHttpRequest = null;
	
	private JSONHttpRequestStub mRequestOrderIdStub = null;
	
	private static final int kConfirm = 0;
	
	public Adways(Activity activity, JNIApp app)
	{
		mMainActivity = activity;
		mApp = app;
		
		// Built with no Looper argument, so it runs on the thread that constructed this object;
		// show can be called from another thread and the work still lands here.
		mHandler = new Handler()
		{
			public void dispatchMessage(Message msg)
			{
				switch(msg.what)
				{
				case kConfirm:
					{
						showAOC();
					}
					break;
				}
			}
		};
		
		mPackageName = mMainActivity.getClass().getPackage().getName();
			
		TelephonyManager tel = (TelephonyManager)mMainActivity.getSystemService(Activity.TELEPHONY_SERVICE);
		// getDeviceId can return null; the isEmpty check below covers both null and empty.
		if (tel != null) mIMEI=tel.getDeviceId();
			
		if (TextUtils.isEmpty(mIMEI))
		{
			WifiManager wm = (WifiManager)mMainActivity.getSystemService(Activity.WIFI_SERVICE);
			if (wm != null)
			{
		        // Falls back to the Wi-Fi MAC address when no telephony id is available.
		        mIMEI = wm.getConnectionInfo().getMacAddress();
			}
		}
		
		try
		{
			mGVersion = mMainActivity.getPackageManager().getPackageInfo(mPackageName, 0).versionName;
		}
		catch (Exception ex)
		{
			// Any lookup failure, such as a package that is not found, reports version 0.
			mGVersion = "0";
		}
		
		mJSONHttpRequest = new JSONHttpRequest(mMainActivity);
	}
	
	public void init()
	{
		String orderurl = mApp.getProperty("Adways.RequestOrderURL");
		// A missing property keeps the default URL.
		if (orderurl != null) mRequestOrderURL = orderurl;
	}
	
	public void show()
	{
		mHandler.sendEmptyMessage(kConfirm);
	}
	
	private void showAOC()
	{
		String sdcardstate = Environment.getExternalStorageState();
		Log.i(TAG, "getExternalStorageState:" + sdcardstate);
		
		// Without mounted external storage only a toast is shown and no request is sent.
		if (!Environment.MEDIA_MOUNTED.equals(sdcardstate))
		{
			Toast.makeText(mMainActivity, "没有 SD 卡，不能显示。", Toast.LENGTH_LONG).show();
		}
		else
		{
			doRequestOrderId();
		}
	}
	
	private void doRequestOrderId()
	{
		// Cancels any pending request, so repeated show calls leave only the latest one active.
		if (mRequestOrderIdStub != null)
			mJSONHttpRequest.cancel(mRequestOrderIdStub);
		
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		
		postParams.add(new BasicNameValuePair("model", "1"));
		postParams.add(new BasicNameValuePair("pkgid", mPackageName));
		postParams.add(new BasicNameValuePair("device_type", "ANDK"));
		postParams.add(new BasicNameValuePair("imei", mIMEI));
		postParams.add(new BasicNameValuePair("gversion", mGVersion));
		postParams.add(new BasicNameValuePair("device_id", Build.MODEL));
		postParams.add(new BasicNameValuePair("osversion", Build.VERSION.SDK));

		Log.i(TAG, "doRequestOrderId.mRequestOrderURL:"+mRequestOrderURL);
		mRequestOrderIdStub = mJSONHttpRequest.request(mRequestOrderURL, postParams, new JSONHttpRequestListener()
		{
			@Override
			public void OnJSONRequestDone(JSONHttpRequestStub requestStub)
			{
				// Only a JSONObject reply is handled; any other parsed type is ignored without a
				// message.
				if (requestStub.mJSONObject.getClass().equals(JSONObject.class))
				{
					JSONObject jobj = (JSONObject)requestStub.mJSONObject;
					try
					{
						String orderid = jobj.getString("payId");
						// A payId of "-1" stops here quietly, while a missing payId throws and
						// shows the network error toast instead.
						if (!orderid.equals("-1"))
						{
							startPlugin(orderid);
						}
					}
					catch (Exception ex)
					{
						Log.i(TAG, "RequestOrderURL.Exception:"+ex);
						Toast.makeText(mMainActivity, "网络错误，请重试。", Toast.LENGTH_LONG).show();
					}
				}
			}

			@Override
			public void OnJSONRequestError(JSONHttpRequestStub requestStub, int code)
			{
				Log.i(TAG, "OnJSONRequestError:"+code);
				Toast.makeText(mMainActivity, "网络错误，请重试。", Toast.LENGTH_LONG).show();
			}

			@Override
			public void OnJSONRequestCancel(JSONHttpRequestStub requestStub)
			{
				
			}
		}, null);
	}
	
	private void startPlugin(String orderid)
	{
		Log.i(TAG, "startPlugin:" + orderid);
		
		// The identifier is static, so each new order overwrites the previous one before the
		// promotions screen opens.
		AppDriverDeveloper._identifier  = orderid;
		AppDriverDeveloper.showPromotions(mMainActivity);
		
		Log.i(TAG, "startPlugin end:" + orderid);
	}
}
