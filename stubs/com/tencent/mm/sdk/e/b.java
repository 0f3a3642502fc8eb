/* Stand-in for the WeChat SDK and app, which can't be had here: the answer's handler. */
package com.tencent.mm.sdk.e;

public interface b {

	void a(com.tencent.mm.sdk.b.b resp);

}
