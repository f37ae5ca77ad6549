/*
 * Runs an in-app purchase flow. payPurchase fills a PayInfo and posts a handler message that asks
 * the server for an order id, then starts the payment plugin activity with the URL the server
 * returns. Known orders live in mPayments, keyed by order id, and are polled in batches by
 * getOrderInfo and mGetOrdersStatusListener, which re-arm a timer after every reply. Finished
 * orders wait in mNotifyList until update passes them to native code, which happens only while the
 * flow is started. initPurchase loads the saved order history and freePurchase writes it back, so
 * initPurchase must run before startPurchase for saved orders to be polled.
 */
package com.zennobex.android.jgxcore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.mokredit.payment.MktPayment;
import com.mokredit.payment.MktPluginSetting;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MO9Purchase {

	//////////////////////////////////////////////////////////////
	// Constants
	private static final String TAG = "MO9Purchase";

	/**
	 * Prefix for the property keys read by loadStrings; for example, the field PayURL is
	 * overridden by the property "MO9Purchase.PayURL".
	 */
	private static final String CONFIG_NAME_PRE = "MO9Purchase.";

	/**
	 * Name of the history file in the activity's files directory, written by save and read by
	 * load.
	 */
	private static final String kHistory_File_Name = "mo9history.dat";

	public static final int ACTIVITY_RESULT_CODE_OK = 10;

	//////////////////////////////////////////////////////////////
	// Variable
	private String mAppId = "";
	/**
	 * Device identifier sent as "imei"; the constructor falls back to the Wi-Fi MAC address when
	 * the telephony id is empty.
	 */
	private String mIMEI = "";
	private String mPackageName = "";
	/**
	 * versionName of the package, sent as "gversion"; it becomes "0" when the lookup throws.
	 */
	private String mGVersion = "";

	private Activity mMainActivity = null;
	private JNIApp mApp = null;

	// ProgressDialog.
	private ProgressDialog mSpinner = null;

	// UI
	private TextView mItemInfoView = null;
	
	// ///////////////////////////////////////////////////////////////////////
	// Runtime

	// handler
	private Handler mHandler = null;
	/**
	 * Message codes for mHandler, so order and status requests run on the handler's thread rather
	 * than the caller's thread or the timer thread.
	 */
	private static final int kRequestOrderId = 0;
	private static final int kGetOrderInfo = 1;

	//httpRequest
	private JSONHttpRequest mJSONHttpRequest = null;
	/**
	 * Stub of the in-flight order-id request, kept so a new payPurchase or freePurchase can cancel
	 * it.
	 */
	private JSONHttpRequestStub mRequestOrderIdStub = null;

	/**
	 * Item catalogue looked up by item id in payPurchase; on a miss, payPurchase builds a fresh
	 * ItemInfo instead.
	 */
	private Hashtable<String, ItemInfo> mItems = new Hashtable<String, ItemInfo>();

	/**
	 * Delay before the next status poll; startPurchase replaces it with its seconds argument times
	 * 1000.
	 */
	private int mRequestInterval = 20000; // millisecond.
	/**
	 * Poll budget copied into each PayInfo.mRequestCount; orders restored by load keep -1, which
	 * getOrderInfo treats as unlimited, until startPurchase resets them.
	 */
	private int mTryRequestCount = 10; // 20*10 = 200s.

	// timer
	private Timer mRequestScheduleTimer = null;

	/**
	 * Gate for update; while false, results stay queued in mNotifyList.
	 */
	private boolean mStarted = false;

	/**
	 * Order being created, shared by doRequestOrderId and its listener; a second payPurchase
	 * before the reply replaces it.
	 */
	private PayInfo mCurPayInfo = null;

	/**
	 * All tracked orders keyed by server order id; persisted by save and load, and locked on
	 * itself by the polling code.
	 */
	private Hashtable<String, PayInfo> mPayments = new Hashtable<String, PayInfo>();

	/**
	 * Order ids whose status request is in flight, so overlapping polls never ask for the same
	 * order twice; every listener callback removes its batch.
	 */
	private Hashtable<String, PayInfo> mRequestStatusList = new Hashtable<String, PayInfo>();

	/**
	 * Results queued by paySuccessful, payFailed and startPurchase, waiting for update to report
	 * them.
	 */
	private Vector<PayInfo> mNotifyList = new Vector<PayInfo>();

	//////////////////////////////////////////////////////////////////////////////////
	//
	// Constructor.
	//
	//////////////////////////////////////////////////////////////////////////////////

	public MO9Purchase(Activity mainActivity, JNIApp app)
	{
		// loadStrings is static and runs first, so property overrides replace the shared strings
		// values for every instance.
		loadStrings(app);

		mMainActivity = mainActivity;
		mApp = app;

		mAppId = app.getProperty("MO9_APPID");

		// The handler is created on the constructor's thread, which needs a Looper; messages are
		// routed in dispatchMessage.
		mHandler = new Handler()
		{
			@Override
			public void dispatchMessage(Message msg)
			{
				switch (msg.what)
				{
				case kRequestOrderId:
					doRequestOrderId();
					break;
				case kGetOrderInfo:
					getOrderInfo();
					break;
				}
			}
		};

		// Java package name of the activity's class, sent as "pkgid" and used to look up
		// versionName.
		mPackageName = mMainActivity.getClass().getPackage().getName();

		TelephonyManager tel = (TelephonyManager)mMainActivity.getSystemService(Context.TELEPHONY_SERVICE);
		if (null != tel) {
			mIMEI = tel.getDeviceId();
		}

		if (TextUtils.isEmpty(mIMEI))
		{
			WifiManager wm = (WifiManager)mMainActivity.getSystemService(Context.WIFI_SERVICE);
			if (null != wm) {
				mIMEI = wm.getConnectionInfo().getMacAddress();
			}
		}
	
		try {
			mGVersion = mMainActivity.getPackageManager().getPackageInfo(mPackageName, 0).versionName;
		} catch (Exception e) {
			mGVersion = "0";
		}

		// getOrderInfo cancels this timer, and scheduleNextRequest builds a new Timer for each
		// poll.
		mRequestScheduleTimer = new Timer();

		mJSONHttpRequest = new JSONHttpRequest(mMainActivity);
	}

	/**
	 * Default texts and server URL; loadStrings may replace each public static field.
	 */
	private static final class strings
	{		
		public static String NetworkError = "\u7f51\u7edc\u9519\u8bef\uff0c\u8bf7\u91cd\u8bd5\u3002";

		public static String Connecting = "\u8fde\u63a5\u4e2d\u2026\u2026";

		public static String PayURL = "http://payment.example/pay/mo9";
	}

	/**
	 * Walks every declared field of strings by reflection; a null property keeps the default, and
	 * a failed set is only printed.
	 */
	private static void loadStrings(JNIApp app)
	{
		Field fields[] = strings.class.getDeclaredFields();
		for (int i = 0; i < fields.length; ++i)
		{
			String name = CONFIG_NAME_PRE + fields[i].getName();
			String value = app.getProperty(name);
			if (null != value)
			{
				try {
					fields[i].set(null, value);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
	}

	//////////////////////////////////////////////////////////////////////////////////
	//
	// MO9Purchase
	//
	//////////////////////////////////////////////////////////////////////////////////

	public void initPurchase()
	{
		load();
	}

	/**
	 * Cancels a pending order-id request, then writes mPayments to the history file.
	 */
	public void freePurchase()
	{
		if (mRequestOrderIdStub != null)
			mJSONHttpRequest.cancel(mRequestOrderIdStub);
		save();
	}

	/**
	 * Takes the interval in seconds, so (20, 10) gives 20000 ms and 10 polls per order. It resets
	 * every order's budget, queues orders whose mStatus is no longer pending so update reports
	 * them again, then polls at once.
	 */
	public void startPurchase(int requestInterval, int tryRequestCount)
	{
		mStarted = true;
		mRequestInterval = requestInterval*1000;
		mTryRequestCount = tryRequestCount;
		
		mNotifyList.clear();
		synchronized (mPayments)
		{
			Enumeration<PayInfo> enumeration = mPayments.elements();
			if (null != enumeration)
			{
				while (enumeration.hasMoreElements())
				{
					PayInfo payinfo = enumeration.nextElement();
					payinfo.mRequestCount = mTryRequestCount;

					// -1 is STATUS_PENDING; restored orders that already succeeded or failed are
					// reported again.
					if (-1 != payinfo.mStatus)
					{
						synchronized (mNotifyList)
						{
							mNotifyList.add(payinfo);
						}
					}
				}
			}
		}
		getOrderInfo();
	}

	/**
	 * A catalogue entry, when found, is reused and changed in place, so the desc, local, currency
	 * and baseproductid values from this call stay on it; an empty price keeps the stored price.
	 */
	public void payPurchase(String itemid, String price, String name, String desc,
			String local, String currency, String baseproductid, String uid, String channel, String cburl, String userdata)
	{
		mCurPayInfo = new PayInfo();

		mCurPayInfo.mInfo = mItems.get(itemid);

		if (null == mCurPayInfo.mInfo) {
			mCurPayInfo.mInfo = new ItemInfo();
			mCurPayInfo.mInfo.id = itemid;
			mCurPayInfo.mInfo.name = name;
		}
		
		if (!TextUtils.isEmpty(price)) {
			mCurPayInfo.mInfo.price = price;
		}

		mCurPayInfo.mInfo.desc = desc;
		mCurPayInfo.mInfo.local = local;
		mCurPayInfo.mInfo.currency = currency;
		mCurPayInfo.mInfo.baseproductid = baseproductid;

		mCurPayInfo.mUID = uid;
		mCurPayInfo.mChannel = channel;
		mCurPayInfo.mCBURL = cburl;
		mCurPayInfo.mUserData = userdata;

		mCurPayInfo.mRequestCount = mTryRequestCount;

		// Posted rather than called, so the order request starts from the handler's thread.
		mHandler.sendEmptyMessage(kRequestOrderId);
	}

	/**
	 * Removes the order so it is neither polled nor saved; an unknown id changes nothing.
	 */
	public void finishPurchase(String orderId)
	{
		synchronized (mPayments)
		{
			mPayments.remove(orderId);
		}
	}
	
	/**
	 * Only stops update from reporting; status polling goes on.
	 */
	public void stopPurchase() {
		mStarted = false;
	}

	/**
	 * Reports queued results to native code in queue order and empties the queue under its lock;
	 * while stopped, results keep piling up.
	 */
	public void update()
	{
		if (mStarted)
		{
			synchronized (mNotifyList)
			{
				for (int i = 0; i < mNotifyList.size(); ++i)
				{
					PayInfo payinfo = mNotifyList.elementAt(i);
					nativeOnPurchaseDone(payinfo.mStatus, payinfo.mInfo.id, payinfo.mOrderId, payinfo.mUserData);
				}
				mNotifyList.clear();
			}
		}
	}

	/**
	 * Marks the order successful and queues it for update; its mServerStatus stays 1, so
	 * getOrderInfo no longer polls it.
	 */
	public void paySuccessful(PayInfo payinfo) {
		payinfo.mStatus = PayInfo.STATUS_SUCCESSFUL;
		synchronized (mNotifyList)
		{
			mNotifyList.add(payinfo);
		}
	}

	/**
	 * Marks the order failed and queues it; this runs both for server status 2 and for a failed
	 * order-id request.
	 */
	public void payFailed(PayInfo payinfo) {
		payinfo.mStatus = PayInfo.STATUS_FAILED;
		synchronized (mNotifyList)
		{
			mNotifyList.add(payinfo);
		}
	}

	//////////////////////////////////////////////////////////////////////////////////
	//
	// RequestOrderId
	//
	//////////////////////////////////////////////////////////////////////////////////

	private void doRequestOrderId()
	{
		// Cancels any earlier order request, then sends model 1 with item, user and device fields;
		// the spinner is shown once the request has been issued.
		Log.i(TAG, "doRequestOrderId:" + mCurPayInfo.mInfo.id);

		if (mRequestOrderIdStub != null) {
			mJSONHttpRequest.cancel(mRequestOrderIdStub);
		}

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// 1: request purchase, 2: get status.
		params.add(new BasicNameValuePair("model", "1"));
		params.add(new BasicNameValuePair("uid", mCurPayInfo.mUID));
		params.add(new BasicNameValuePair("pkgid", mPackageName));
		params.add(new BasicNameValuePair("itemid", mCurPayInfo.mInfo.id));
		params.add(new BasicNameValuePair("price", mCurPayInfo.mInfo.price));
		params.add(new BasicNameValuePair("cburl", mCurPayInfo.mCBURL));
		params.add(new BasicNameValuePair("appid", mAppId));
		params.add(new BasicNameValuePair("name", mCurPayInfo.mInfo.name));
		params.add(new BasicNameValuePair("loc", mCurPayInfo.mInfo.local));
		params.add(new BasicNameValuePair("currency", mCurPayInfo.mInfo.currency));
		params.add(new BasicNameValuePair("desc", mCurPayInfo.mInfo.desc));

		params.add(new BasicNameValuePair("channel", mCurPayInfo.mChannel));
		
		params.add(new BasicNameValuePair("device_type", "ANDK"));
		params.add(new BasicNameValuePair("imei", mIMEI));

		params.add(new BasicNameValuePair("gversion", mGVersion));
		params.add(new BasicNameValuePair("device_id", android.os.Build.MODEL));
		params.add(new BasicNameValuePair("osversion", Build.VERSION.SDK));

		Log.i(TAG, "doRequestOrderId.kRequestOrderURL:" + strings.PayURL);
		// On success the reply's "payId" becomes the order id and the order enters mPayments with
		// server status 0, so polling picks it up; "msg" goes to doPay as the plugin URL. A
		// missing key or a non-object reply falls through to the error tip and payFailed.
		mRequestOrderIdStub = mJSONHttpRequest.request(strings.PayURL, params, new JSONHttpRequestListener()
		{
			@Override
			public void OnJSONRequestDone(JSONHttpRequestStub stub)
			{
				hideSpinner();
				// Exact class comparison, so a JSON array reply takes the failure path.
				if (stub.mJSONObject.getClass() == JSONObject.class)
				{
					JSONObject jsvo = (JSONObject)stub.mJSONObject;
					try {
						mCurPayInfo.mOrderId = jsvo.getString("payId");
						mCurPayInfo.mServerStatus = 0;

						mPayments.put(mCurPayInfo.mOrderId, mCurPayInfo);

						doPay(jsvo.getString("msg"));
						return;
					} catch (Exception e) {
						Log.i(TAG, "RequestOrderURL.Exception:" + e);
					}
				}
				showTip(strings.NetworkError);
				payFailed(mCurPayInfo);
			}

			@Override
			public void OnJSONRequestError(JSONHttpRequestStub stub, int error)
			{
				Log.i(TAG, "OnJSONRequestError:" + error);
				hideSpinner();
				showTip(strings.NetworkError);
				payFailed(mCurPayInfo);
			}

			// A cancelled request only hides the spinner and reports no failure.
			@Override
			public void OnJSONRequestCancel(JSONHttpRequestStub stub)
			{
				hideSpinner();
			}
		}
		, null);
		showSpinner();
	}

	/**
	 * Cancels the pending timer so only one poll loop runs, then selects orders that have budget
	 * left, have server status 0 and are not already in flight. For example, budget 1 is
	 * decremented to 0 and polled this time, then skipped afterwards. If nothing qualifies, no
	 * request is sent and no next poll is scheduled until startPurchase or the plugin result calls
	 * this again.
	 */
	private void getOrderInfo()
	{
		if (mRequestScheduleTimer != null)
		{
			mRequestScheduleTimer.cancel();
			mRequestScheduleTimer = null;
		}

		Vector<PayInfo> requestlist = new Vector<PayInfo>();
		// check payment status.
		synchronized (mPayments)
		{
			Enumeration<PayInfo> enu = mPayments.elements();
			if (null != enu)
			{
				while (enu.hasMoreElements())
				{
					PayInfo payinfo = enu.nextElement();

					// -1 means unlimited and is never decremented; any other value must be
					// positive to poll.
					if (-1 == payinfo.mRequestCount || payinfo.mRequestCount > 0)
					{
						if (-1 != payinfo.mRequestCount)
							payinfo.mRequestCount--;

						// request status.
						if (payinfo.mServerStatus == 0) {

							synchronized (mRequestStatusList) {
								if (null == mRequestStatusList.get(payinfo.mOrderId)) {
									mRequestStatusList.put(payinfo.mOrderId, payinfo);
									requestlist.add(payinfo);
								}
							}
						}
					}
				}
			}
		}
		if (!requestlist.isEmpty())
		{
			// Joins the order ids with commas, for example "a,b,c", for the model 2 status
			// request.
			String orders = "";
			for (int i=0; i<requestlist.size(); ++i) {
				String orderid = requestlist.elementAt(i).mOrderId;
				orders += orderid;
				
				if (i != requestlist.size()-1) {
					orders += ",";
				}
			}
			List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();
			paramPairs.add(new BasicNameValuePair("model", "2"));
			paramPairs.add(new BasicNameValuePair("payIds", orders));
			// The batch is passed as user data so each listener callback can clear exactly these
			// ids from mRequestStatusList.
			mJSONHttpRequest.request(strings.PayURL, paramPairs, mGetOrdersStatusListener, requestlist);
		}
	}

	/**
	 * Builds a new Timer each time, since a cancelled Timer cannot schedule again; the task only
	 * posts a message, so getOrderInfo runs on the handler's thread.
	 */
	private void scheduleNextRequest()
	{
		if(mRequestScheduleTimer != null) {
			mRequestScheduleTimer.cancel();
		}
		mRequestScheduleTimer = new Timer();
		mRequestScheduleTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(kGetOrderInfo);
			}
		}, mRequestInterval);
	}

	/**
	 * Applies each {payId, status} entry to the matching tracked order, then clears the in-flight
	 * batch and schedules the next poll. Both of those steps run even if parsing throws part way.
	 */
	private JSONHttpRequestListener mGetOrdersStatusListener = new JSONHttpRequestListener()
	{
		@Override
		public void OnJSONRequestDone(JSONHttpRequestStub stub)
		{
			try {
				if (null != stub.mJSONArray) {
					JSONArray jsarray = stub.mJSONArray;
					Log.i(TAG, "mGetOrdersStatusListener.OnJSONRequestDone:" + String.valueOf(jsarray.length()));
					synchronized (mPayments)
					{
						for (int i=0; i<jsarray.length(); ++i)
						{
							JSONObject item = jsarray.getJSONObject(i);
							if (item.has("payId") && item.has("status"))
							{
								String orderid = item.getString("payId");
								PayInfo payinfo = mPayments.get(orderid);
								if (null != payinfo)
								{
									payinfo.mServerStatus = item.getInt("status");

									Log.i(TAG, "orderid:" + orderid);
									Log.i(TAG, "status:" + payinfo.mServerStatus);

									switch (payinfo.mServerStatus)
									{
										// Status 1 and 2 leave the order with a nonzero server
										// status, so later polls skip it.
										case 1: {
											paySuccessful(payinfo);
											break;
										}
										case 2: {
											payFailed(payinfo);
											break;
										}
										// Processing and unknown codes reset to 0, so the order is
										// polled again while it has budget.
										case 3:
										{
											payinfo.mServerStatus = 0;
											break;
										}
										case 4:
										{
											// Finished orders are dropped from tracking and from
											// the next save.
											mPayments.remove(orderid);
											break;
										}
										default: {
											payinfo.mServerStatus = 0;
											break;
										}
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// clear request status table.

			Vector<PayInfo> requestlist = (Vector<PayInfo>)stub.mUserData;
			if (null != requestlist) {
				int n = requestlist.size();
				synchronized (mRequestStatusList) {
					for (int i=0; i<n; ++i) {
						PayInfo payinfo = requestlist.elementAt(i);
						mRequestStatusList.remove(payinfo.mOrderId);
					}
				}
			}

			scheduleNextRequest();
		}

		// The error and cancel paths leave statuses unchanged, so the batch is retried after
		// mRequestInterval.
		@Override
		public void OnJSONRequestError(JSONHttpRequestStub stub, int error)
		{
			// clear request status table.
			Vector<PayInfo> requestlist = (Vector<PayInfo>)stub.mUserData;
			if (null != requestlist) {
				int n = requestlist.size();
				synchronized (mRequestStatusList) {
					for (int i=0; i<n; ++i) {
						PayInfo payinfo = requestlist.elementAt(i);
						mRequestStatusList.remove(payinfo.mOrderId);
					}
				}
			}

			scheduleNextRequest();
		}

		@Override
		public void OnJSONRequestCancel(JSONHttpRequestStub stub)
		{
			// clear request status table.
			Vector<PayInfo> requestlist = (Vector<PayInfo>)stub.mUserData;
			if (null != requestlist) {
				int n = requestlist.size();
				synchronized (mRequestStatusList) {
					for (int i=0; i<n; ++i) {
						PayInfo payinfo = requestlist.elementAt(i);
						mRequestStatusList.remove(payinfo.mOrderId);
					}
				}
			}

			scheduleNextRequest();
		}
	};

	//////////////////////////////////////////////////////////////////////////////////
	//
	// ItemInfo
	//
	//////////////////////////////////////////////////////////////////////////////////

	private class ItemInfo
	{
		public String id = "";

		public String productId = "";

		public String name = "";

		public String price = "";

		public String desc = "";

		public String local = "";

		public String currency = "";

		public String baseproductid = "";
	}

	/**
	 * mStatus is the result reported to native code (-1 pending, 0 failed, 1 successful);
	 * mServerStatus holds the last server code, where 0 means still to be polled.
	 */
	private class PayInfo
	{
		/*server status:
		 1: succ
		 2: err
		 3: processing.
		 4: finished
		 */
		//////////////////////////////////////////////////////////////
		// Constants
		public static final int STATUS_PENDING = -1;
		public static final int STATUS_FAILED = 0;
		public static final int STATUS_SUCCESSFUL = 1;

		public ItemInfo mInfo;

		public int mStatus = STATUS_PENDING;

		public int mServerStatus = STATUS_PENDING;

		public String mUID = "";

		public String mChannel = "";

		public String mCBURL = "";

		public String mUserData = "";

		public String mSubId = "";

		public String mOrderId = "";

		/**
		 * Polls left for this order; -1 means unlimited.
		 */
		public int mRequestCount = -1;
	}

	//////////////////////////////////////////////////////////////////////////////////
	//
	// History
	//
	//////////////////////////////////////////////////////////////////////////////////

	private void load()
	{
		// Reads a count, then per order two ints and fourteen UTF strings in the exact order save
		// writes them. Any exception, including a missing file on first run, stops loading
		// silently and keeps the records already read.
		try {
			DataInputStream dis = new DataInputStream(new FileInputStream(new File(mMainActivity.getFilesDir(), kHistory_File_Name)));
			int n = dis.readInt();
			for (int i=0; i<n; ++i) {

				PayInfo payinfo = new PayInfo();

				payinfo.mStatus = dis.readInt();
				payinfo.mServerStatus = dis.readInt();
				
				// A restored order that never got a server status is set to 0 so it gets polled.
				if (PayInfo.STATUS_PENDING == payinfo.mServerStatus)
				{
					payinfo.mServerStatus = 0;
				}

				payinfo.mInfo = new ItemInfo();
				payinfo.mInfo.id = dis.readUTF();
				payinfo.mInfo.productId = dis.readUTF();
				payinfo.mInfo.name = dis.readUTF();
				payinfo.mInfo.price = dis.readUTF();
				payinfo.mInfo.desc = dis.readUTF();
				payinfo.mInfo.local = dis.readUTF();
				payinfo.mInfo.currency = dis.readUTF();
				payinfo.mInfo.baseproductid = dis.readUTF();

				payinfo.mUID = dis.readUTF();
				payinfo.mChannel = dis.readUTF();
				payinfo.mCBURL = dis.readUTF();
				payinfo.mUserData = dis.readUTF();
				
				payinfo.mSubId = dis.readUTF();
				payinfo.mOrderId = dis.readUTF();

				mPayments.put(payinfo.mOrderId, payinfo);
			}
			dis.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Writes the count and then each order's fields in the order load expects; changing one method
	 * requires the same change in the other. Errors are swallowed.
	 */
	private void save()
	{
		try {
			DataOutputStream dos = new DataOutputStream(new FileOutputStream(new File(mMainActivity.getFilesDir(), kHistory_File_Name)));
			dos.writeInt(mPayments.size());
			Enumeration<PayInfo> enumeration = mPayments.elements();
			if (null != enumeration) {
				while (enumeration.hasMoreElements()) {
					PayInfo payinfo = enumeration.nextElement();
					dos.writeInt(payinfo.mStatus);
					dos.writeInt(payinfo.mServerStatus);
					
					dos.writeUTF(payinfo.mInfo.id);
					dos.writeUTF(payinfo.mInfo.productId);
					dos.writeUTF(payinfo.mInfo.name);
					dos.writeUTF(payinfo.mInfo.price);
					dos.writeUTF(payinfo.mInfo.desc);
					dos.writeUTF(payinfo.mInfo.local);
					dos.writeUTF(payinfo.mInfo.currency);
					dos.writeUTF(payinfo.mInfo.baseproductid);
					
					dos.writeUTF(payinfo.mUID);
					dos.writeUTF(payinfo.mChannel);
					dos.writeUTF(payinfo.mCBURL);
					dos.writeUTF(payinfo.mUserData);
					
					dos.writeUTF(payinfo.mSubId);
					dos.writeUTF(payinfo.mOrderId);
				}
			}
			dos.flush();
			dos.close();
		} catch (Exception e) {
		}
	}

	//////////////////////////////////////////////////////////////////////////////////
	//
	// UI TIPS
	//
	//////////////////////////////////////////////////////////////////////////////////

	private void showSpinner()
	{
		// Dismisses any previous dialog first so only one spinner exists.
		hideSpinner();
		mSpinner = new ProgressDialog(mMainActivity);
		mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinner.setMessage(strings.Connecting);
		mSpinner.show();
	}

	private void hideSpinner()
	{
		if (mSpinner != null) {
			mSpinner.dismiss();
			mSpinner = null;
		}
	}

	private void showTip(String tip)
	{
		Toast.makeText(mMainActivity, tip, Toast.LENGTH_LONG).show();
	}

	//////////////////////////////////////////////////////////////////////////////////
	//
	// Activity Plugin Result.
	//
	//////////////////////////////////////////////////////////////////////////////////

	public void onActivityResult(int requestCode, int resultCode, Intent resultData)
	{
		// Code 100 matches doPay's request; the result code is only logged, and an immediate poll
		// decides the outcome.
		switch (requestCode)
		{
		case 100:
		{
			Log.i(TAG, "onActivityResult.resultCode:" + resultCode);
			getOrderInfo();
			break;
		}
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////
	//
	// JNI. 可以通过javah命令行输出相应的C头,自己编写.c代码实现
	//
	//////////////////////////////////////////////////////////////////////////////////
	private native void nativeOnPurchaseDone(int status, String id, String orderId, String userData);

	/**
	 * Wraps the server URL in the plugin setting extra and starts the plugin with request code
	 * 100, which onActivityResult handles.
	 */
	private void doPay(String url)
	{
		Log.i(TAG, "startPlugin:" + url);
		Intent intent = new Intent();
		intent.setClass(mMainActivity, MktPayment.class);
		intent.putExtra("mokredit_android", new MktPluginSetting(url)); 

		Log.i(TAG, "startPlugin2:");
		mMainActivity.startActivityForResult(intent, 100);
		Log.i(TAG, "startPlugin3:");
	}
}
