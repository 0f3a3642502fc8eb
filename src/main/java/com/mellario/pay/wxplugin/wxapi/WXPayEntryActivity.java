/*
 * Starts a payment from the caller's "data" bundle and reports the outcome as a broadcast on the
 * caller's resultAction. onCreate copies the bundle, saves appId and resultAction in
 * PayPluginManager, builds a request from the bundle keys, passes it to wxApi, and exits at once
 * if nothing was started. Later intents reach onNewIntent, which restores lost values from the
 * manager, and the response callback maps the returned code to one of four result codes. Each exit
 * path calls finishPay, which drops the finish receiver, clears shared state and closes without
 * animation.
 */
package com.mellario.pay.wxplugin.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.mellario.pay.wxplugin.PayPluginManager;
import com.mellario.pay.wxplugin.R;
import com.tencent.mm.sdk.e.b;
import com.tencent.mm.sdk.e.c;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * 微信支付插件，界面类，接受微信数据 接受微信sdk回调 重新发送支付结果广播
 */
public class WXPayEntryActivity extends Activity implements b {

	/**
	 * Set only in onCreate; onNewIntent forwards nothing while it is null.
	 */
	private com.tencent.mm.sdk.e.a wxApi;

	/**
	 * Static, so it is shared across instances; finishPay resets it to null.
	 */
	private static String appId = null;

	private String resultAction = null;

	private PayPluginManager payManager = null;

	/**
	 * Sent in the "result" int extra; these are not final, so other code can reassign them.
	 */
	public static int PAY_SUCCESS = 10000;
	public static int PAY_CANCEL = 10001;
	public static int PAY_DENIED = 10002;
	public static int PAY_ERROR = 10003;

	private WxFinishReceiver finishReceiver = null;

	/** 接受微信参数 */
	private HashMap<String, String> extras;

	/** 切到微信界面标识，用于用户点击返回取消支付问题处理 */
	private boolean isPause = false;

	/**
	 * clear() wipes any values saved by an earlier payment, so onCreate must store appId and
	 * resultAction again afterwards.
	 */
	private void initPayManager() {
		payManager = PayPluginManager.getInstance(WXPayEntryActivity.this);
		payManager.clear();
	}

	/**
	 * 微信支付结果返回广播
	 */
	private void sendResultBroadcast(int result) {
		Log.d(TAG, "onPayFinish, 支付结果 发广播 result = " + result + " ResultAction="
				+ resultAction);
		Intent broadCast = new Intent();
		broadCast.setAction(resultAction);
		broadCast.putExtra("result", result);
		WXPayEntryActivity.this.sendBroadcast(broadCast);
	}

	/**
	 * 接受游戏传递的支付参数
	 */
	private boolean parseExtras() {
		extras = new HashMap<>();
		// A missing bundle makes keySet throw, which onCreate's catch reports as PAY_ERROR.
		Bundle bundle = getIntent().getBundleExtra("data");
		/** 很重要 否则 重新收到一次intent 又走支付流程 */
		setIntent(null);
		Set<String> keySet = bundle.keySet();
		Iterator<String> itr = keySet.iterator();
		while (itr.hasNext()) {
			String key = itr.next();
			// Non-String values are stored as null.
			extras.put(key, bundle.getString(key));
		}

		// An empty bundle returns false, and onCreate then closes without sending any broadcast.
		return extras.size() > 0;
	}

	/**
	 * 注销广播、清理数据并关闭当前界面
	 */
	final void finishPay() {
		unregisterFinishReceiver();
		Log.d(TAG, "Myfinish");
		// Clears the manager's saved values, so a later onNewIntent has nothing to restore.
		initPayManager();
		extras.clear();
		payManager = null;
		extras = null;
		wxApi = null;
		appId = null;
		resultAction = null;
		finish();// 关闭当前Activity
		// Zero resources suppress the closing animation.
		overridePendingTransition(0, 0);
	}

	final void unregisterFinishReceiver() {
		if (finishReceiver != null) {
			try {
				Log.i(TAG, "unRegisterWxReceiver");
				// Failure here is ignored so that finishing still goes ahead.
				unregisterReceiver(finishReceiver);
			} catch (Exception e) {
			}
			finishReceiver = null;
		}
	}

	/**
	 * 处理微信支付回调
	 */
	@Override
	public final void a(com.tencent.mm.sdk.b.b resp) {
		Log.d(TAG, "onPayFinish, 微信回调 errCode = " + resp.a);
		// 5: 微信支付类型的回调
		if (resp.a() == 5) {

			// Maps 0 to PAY_SUCCESS, -2 to PAY_CANCEL and -4 to PAY_DENIED; any other code, such
			// as -1, becomes PAY_ERROR.
			switch (resp.a) {
			case 0:
				sendResultBroadcast(PAY_SUCCESS);
				break;

			case -2:
				sendResultBroadcast(PAY_CANCEL);
				break;

			case -4:
				sendResultBroadcast(PAY_DENIED);
				break;

			default:
				sendResultBroadcast(PAY_ERROR);
				break;
			}

		}
		// Runs for every response, so a response of another type closes the screen without a
		// broadcast.
		finishPay();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Stays false unless the request is accepted, and any false value leads to finishPay
		// below.
		boolean startPay = false;
		Log.i("tag", "WonCreate Intent = " + getIntent());
		/** 恢复用户点击返回取消支付设置 */
		isPause = false;

		if (getIntent() != null) {
			initPayManager();
			try {
				Log.i("tag", "startPay start");

				if (parseExtras()) {
					if (finishReceiver != null) {
						unregisterFinishReceiver();
						finishReceiver = null;
					}
					IntentFilter filter = new IntentFilter();
					filter.addAction("wxplugin_finish");
					finishReceiver = new WxFinishReceiver(this);
					registerReceiver(finishReceiver, filter);

					Log.i("tag", "init_data ok");
					// Also saved in the manager so that onNewIntent can recover them.
					appId = extras.get("appId");
					resultAction = extras.get("resultAction");

					payManager.setAppId(appId);
					payManager.setResultAction(resultAction);

					// 通过WXAPIFactory工厂，获取IWXAPI的实例
					wxApi = c.a(WXPayEntryActivity.this,
							extras.get("appId"));
					/** 微信插件注册 */
					if (wxApi.a(extras.get("appId"))) {

						// Keys missing from the bundle leave the matching fields null.
						com.tencent.mm.sdk.d.a req = new com.tencent.mm.sdk.d.a();
						req.c_2 = extras.get("appId");
						req.d = extras.get("partnerId");
						req.e = extras.get("prepayId");
						req.f = extras.get("nonceStr");
						req.g = extras.get("timeStamp");
						req.h = extras.get("packageValue");
						req.i = extras.get("sign");
						req.j = extras.get("extData");

						/** 发送支付请求 */
						if (!wxApi.a(req)) {
							Log.i(TAG, "sendPayReq 微信支付请求失败");
							sendResultBroadcast(PAY_ERROR);
						} else {
							startPay = true;
						}
					} else {
						Log.i(TAG, "regWxApp 微信支付注册失败");
						sendResultBroadcast(PAY_ERROR);
					}

				}

				/**
				 * 如果没有发起微信支付 则立刻退出
				 */
				if (!startPay) {
					finishPay();
				}

			} catch (Exception e) {
				Log.i(TAG,
						"传入参数错误 或者 非插件启动！！！");
				sendResultBroadcast(PAY_ERROR);
				e.printStackTrace();
				finishPay();
			}

		} else {
			sendResultBroadcast(PAY_ERROR);
			finishPay();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i("tag", "onNewIntent intent = " + intent);
		Log.i("tag", "onNewIntent api = " + wxApi);
		/** 参数丢失时从保存的数据中恢复 */
		if (appId == null || resultAction == null) {
			payManager = PayPluginManager.getInstance(WXPayEntryActivity.this);
			appId = payManager.getAppId();
			resultAction = payManager.getResultAction();
			payManager.clear();
		}
		// Intents that arrive before setup completes, or after finishPay, are ignored.
		if (appId != null && resultAction != null && wxApi != null) {
			setIntent(intent);
			wxApi.a(intent, this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Set when another app takes the foreground after the request is sent.
		isPause = true;
		Log.i(TAG, "onPause, isPause = " + isPause);

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume, isPause = " + isPause);
		/** 判断用户是否点击返回切回到支付界面 */
		if (isPause) {
			sendResultBroadcast(PAY_ERROR);
			finishPay();
		}
	}

	public static final String TAG = "WXPayEntryActivity";

}
