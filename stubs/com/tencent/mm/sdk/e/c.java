/* Stand-in for the WeChat SDK and app, which can't be had here: the API's factory. */
package com.tencent.mm.sdk.e;

import android.content.Context;

public final class c {

	public static a a(Context context, String appId) {
		return new a(context);
	}

}
