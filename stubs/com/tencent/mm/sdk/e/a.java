/*
 * Stand-in for the WeChat SDK and app, which can't be had here: WeChat Pay is a billing service.
 * A request it takes is answered as WeChat does, by starting <package>.wxapi.WXPayEntryActivity
 * with the answer in the intent's extras; that answer is "not paid" (errCode -2) unless a test sets answer.
 */
package com.tencent.mm.sdk.e;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class a {

	/** errCode of the next answer; only a test may set it */
	public static int answer = -2;

	private final Context context;

	a(Context context) {
		this.context = context;
	}

	/** registers appId */
	public boolean a(String appId) {
		return !TextUtils.isEmpty(appId);
	}

	/** sends a pay request */
	public boolean a(com.tencent.mm.sdk.d.a req) {
		for (String field : new String[] { req.c_2, req.d, req.e, req.f, req.g, req.h, req.i }) {
			if (TextUtils.isEmpty(field)) {
				return false;
			}
		}
		String pkg = context.getPackageName();
		context.startActivity(new Intent().setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity")
				.putExtra("type", 5).putExtra("errCode", answer));
		return true;
	}

	/** reads WeChat's answer from the intent and hands it to the handler */
	public boolean a(Intent intent, b handler) {
		if (!intent.hasExtra("errCode")) {
			return false;
		}
		handler.a(new com.tencent.mm.sdk.b.b(intent.getIntExtra("type", 0), intent.getIntExtra("errCode", 0)));
		return true;
	}

}
