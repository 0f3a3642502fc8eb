/*
 * Closes the payment screen when a "wxplugin_finish" broadcast arrives: it unregisters itself,
 * then calls finishPay, whose own unregister step finds the field already null.
 */
package com.mellario.pay.wxplugin.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 收到结束广播后关闭支付界面
 */
final class WxFinishReceiver extends BroadcastReceiver {

	final WXPayEntryActivity activity;

	WxFinishReceiver(WXPayEntryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		activity.unregisterFinishReceiver();
		Log.i(WXPayEntryActivity.TAG, "WxFinishReciver onReceive action="
				+ intent.getAction());
		activity.finishPay();
	}

}
