/*
 * Keeps a single process-wide instance that stores the strings appId and resultAction in the
 * private SharedPreferences file "wxplugin", so they can be read back after in-memory values are
 * lost. Each setter and clear() writes synchronously with commit(), and each getter returns null
 * when its key is absent.
 */
package com.mellario.pay.wxplugin;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存支付参数 appId 和 resultAction，参数丢失时从中恢复
 */
public final class PayPluginManager {

	private static PayPluginManager instance = null;

	private final SharedPreferences prefs;

	private PayPluginManager(Context context) {
		// The application context is used because the cached singleton outlives whatever context
		// first created it.
		prefs = context.getApplicationContext().getSharedPreferences(
				"wxplugin", Context.MODE_PRIVATE);
	}

	public static synchronized PayPluginManager getInstance(Context context) {
		if (instance == null) {
			instance = new PayPluginManager(context);
		}
		return instance;
	}

	public void setAppId(String appId) {
		prefs.edit().putString("appId", appId).commit();
	}

	public String getAppId() {
		return prefs.getString("appId", null);
	}

	public void setResultAction(String resultAction) {
		prefs.edit().putString("resultAction", resultAction).commit();
	}

	public String getResultAction() {
		return prefs.getString("resultAction", null);
	}

	public void clear() {
		prefs.edit().clear().commit();
	}

}
