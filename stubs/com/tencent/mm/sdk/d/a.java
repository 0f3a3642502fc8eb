/* Stand-in for the WeChat SDK and app, which can't be had here: the pay request. */
package com.tencent.mm.sdk.d;

public class a {

	public String c_2, d, e, f, g, h, i, j;

}
