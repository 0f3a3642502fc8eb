/* Stand-in for the WeChat SDK and app, which can't be had here: WeChat's answer. */
package com.tencent.mm.sdk.b;

public class b {

	/** errCode */
	public int a;

	private final int type;

	public b(int type, int errCode) {
		this.type = type;
		a = errCode;
	}

	/** 5: a payment */
	public int a() {
		return type;
	}

}
