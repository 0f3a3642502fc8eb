/*
 * Robolectric tests that drive WXPayEntryActivity against com.tencent.mm.sdk classes. pay() starts
 * the activity with a "data" bundle. The SDK's pay request then starts the activity again with
 * type 5 and the errCode in com.tencent.mm.sdk.e.a.answer, and a test hands that started intent
 * back through newIntent(). result() checks the action of the last broadcast and returns its
 * "result" extra.
 */
package com.mellario.pay.wxplugin.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.mellario.pay.wxplugin.PayPluginManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

	private static final String[] KEYS = { "appId", "partnerId", "prepayId", "nonceStr",
			"timeStamp", "packageValue", "sign", "extData", "resultAction" };

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void unpaid() {
		// The answer is a static field, so a test that changes it would affect later tests;
		// resetting it to -2 restores the not-paid answer.
		com.tencent.mm.sdk.e.a.answer = -2;
	}

	/** the game starts a payment, leaving out the given extras */
	private ActivityController<WXPayEntryActivity> pay(String... without) {
		Bundle data = new Bundle();
		for (String key : KEYS) {
			data.putString(key, "game." + key);
		}
		for (String key : without) {
			data.remove(key);
		}
		return Robolectric.buildActivity(WXPayEntryActivity.class,
				new Intent().putExtra("data", data)).setup();
	}

	/** the last result broadcast, checked to go to the game's resultAction when it has one */
	private int result(String action) {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// get() throws when nothing was broadcast, so this call also checks that at least one
		// result was sent.
		Intent last = sent.get(sent.size() - 1);
		assertEquals(action, last.getAction());
		return last.getIntExtra("result", 0);
	}

	@Test
	public void paymentIsAnsweredToTheGame() {
		int[][] answers = { { -2, WXPayEntryActivity.PAY_CANCEL }, { 0, WXPayEntryActivity.PAY_SUCCESS },
				{ -4, WXPayEntryActivity.PAY_DENIED }, { -1, WXPayEntryActivity.PAY_ERROR } };
		for (int[] answer : answers) {
			// After unpaid(), -2 is already the answer, so only the other codes are set; the pair
			// {0, PAY_SUCCESS} sets answer to 0 and expects PAY_SUCCESS.
			if (answer[0] != -2) {
				com.tencent.mm.sdk.e.a.answer = answer[0];
			}
			ActivityController<WXPayEntryActivity> screen = pay();
			PayPluginManager saved = PayPluginManager.getInstance(app);
			assertEquals("game.appId", saved.getAppId());
			assertEquals("game.resultAction", saved.getResultAction());
			assertFalse(screen.get().isFinishing());

			// Delivering the intent the pay request started plays WeChat returning its answer to
			// the still-open screen.
			screen.newIntent(shadowOf(app).getNextStartedActivity());
			assertEquals(answer[1], result("game.resultAction"));
			assertTrue(screen.get().isFinishing());
		}
	}

	@Test
	public void startErrorsAnswerPayError() {
		// A payment that lacks either extra must be answered with PAY_ERROR and close at once.
		for (String missing : new String[] { "appId", "sign" }) {
			ActivityController<WXPayEntryActivity> screen = pay(missing);
			assertEquals(WXPayEntryActivity.PAY_ERROR, result("game.resultAction"));
			assertTrue(screen.get().isFinishing());
		}
		WXPayEntryActivity screen = Robolectric.buildActivity(WXPayEntryActivity.class,
				new Intent()).setup().get();
		// Without a "data" bundle, the error broadcast is expected to carry no action.
		assertEquals(WXPayEntryActivity.PAY_ERROR, result(null));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void backWithoutAnswerIsPayError() {
		ActivityController<WXPayEntryActivity> screen = pay();
		// Pausing and resuming with no answer intent in between stands for the user coming back
		// from WeChat without paying.
		screen.pause().resume();
		assertEquals(WXPayEntryActivity.PAY_ERROR, result("game.resultAction"));
		assertTrue(screen.get().isFinishing());
	}

	@Test
	public void finishBroadcastClosesTheScreen() {
		ActivityController<WXPayEntryActivity> screen = pay();
		app.sendBroadcast(new Intent("wxplugin_finish"));
		// The main looper is idled so the registered receiver gets the broadcast before the check.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(screen.get().isFinishing());
	}

}
