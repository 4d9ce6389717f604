/*
 * Robolectric tests that drive each pay way from SollaVoSDK's static calls, through the billing
 * classes and the local GameServer, to onPayCallBack logged under the cocos2dcpp tag. The @Before
 * launch clears the log, so each logged() check sees only this test's lines. Outcomes depend on
 * shared static sets: a sku in IabHelper.owned counts as bought, and goods in TWMGameCash.paid
 * count as paid.
 */
package org.sollavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.sollavo.android.StartTest.launch;
import static org.sollavo.android.StartTest.logged;

import android.app.Activity;
import android.content.Intent;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.twm.pt.gamecashflow.TWMGameCash;
import com.twm.pt.gamecashflow.model.BillItem;
import com.twm.pt.gamecashflow.model.Result;

import gameserver.GameServer;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import tw.com.mycard.paymentsdk.MyCardSDK;

/** The pay ways, from AppActivity to the game's native side. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	AppActivity activity;

	@Before
	public void start() throws Exception {
		activity = launch(null);
		ShadowLog.clear();
	}

	@Test
	public void googlePayReportsPaidAndUnpaidAndTheReportReachesTheServer() throws Exception {
		// gem is marked owned so the purchase succeeds and consume removes it again. Idling the
		// main looper lets the callback run before the check.
		IabHelper.owned.add("gem");
		SollaVoSDK.googlePay("bob".getBytes(), "gem".getBytes(), 10, "s".getBytes());
		ShadowLooper.idleMainLooper();
		assertTrue(logged("cocos2dcpp", "onPayCallBack 1"));
		assertFalse(IabHelper.owned.contains("gem"));

		// The server answers known true only for an order it issued, so this shows orderNumber
		// came from the server.
		SollaVoSDK.ggPayTest();
		assertTrue(logged("http PayReceiveRsp =", "{\"received\":\"" + SollaVoSDK.orderNumber + "\",\"known\":true}"));

		// sword was never owned, so the flow reports 0.
		SollaVoSDK.googlePay("bob".getBytes(), "sword".getBytes(), 10, "s".getBytes());
		ShadowLooper.idleMainLooper();
		assertTrue(logged("cocos2dcpp", "onPayCallBack 0"));
	}

	@Test
	public void googlePayRefusedOrderToastsTheServersWord() {
		// Empty goods leave bodys out of the query, so the server answers with megs. That text is
		// expected as a toast, with no iap_is ok log.
		SollaVoSDK.googlePay("bob".getBytes(), "".getBytes(), 10, "s".getBytes());
		ShadowLooper.idleMainLooper();
		assertEquals("account and goods are needed", ShadowToast.getTextOfLatestToast());
		assertFalse(logged("iapHandler", "iap_is ok: "));
	}

	@Test
	public void googlePayQueryConsumesOwnedPurchases() throws Exception {
		IabHelper.owned.add("old");
		SollaVoSDK.googlePayQuery();
		assertTrue(IabHelper.owned.isEmpty());
	}

	@Test
	public void myCardPayStartsMyCardWithTheAuthCodeAndItsAnswerIsVerified() {
		// The auth URL points at the local server's AuthGlobal, which issues an AUTH code only
		// when the SHA-256 of the order fields plus MYCARDKEY matches.
		SollaVoSDK.MyCardAuthUrl = System.getProperty("sollavo.server") + GameServer.AUTH_GLOBAL;
		SollaVoSDK.myCardPay("bob".getBytes(), "gem".getBytes(), 10, "MYCARDKEY".getBytes());
		Intent pay = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MyCardSDK.ACTION_PAY, pay.getAction());
		assertTrue(SollaVoSDK.getSollaVoSDK().AuthCode.startsWith("AUTH"));
		assertEquals(SollaVoSDK.getSollaVoSDK().AuthCode, pay.getStringExtra(MyCardSDK.AUTH_CODE));

		// The server counts an order it issued for MyCard with PayResult 3 as paid, giving
		// onPayCallBack 1.
		String answer = "{\"FacTradeSeq\":\"" + SollaVoSDK.orderNumber + "\",\"PayResult\":\"3\"}";
		shadowOf(activity).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra(MyCardSDK.RESULT, answer));
		assertTrue(logged("cocos2dcpp", "onPayCallBack 1"));
	}

	@Test
	public void myCardPayWithAWrongKeyIsRefusedAndStartsNoPayScreen() {
		SollaVoSDK.MyCardAuthUrl = System.getProperty("sollavo.server") + GameServer.AUTH_GLOBAL;
		SollaVoSDK.myCardPay("bob".getBytes(), "gem".getBytes(), 10, "WRONG".getBytes());
		// A hash made with WRONG differs from the server's, so auth is refused and no pay screen
		// starts.
		assertTrue(logged("myCard_auth:", "hash does not match"));
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void daGeDaPayStopsAtCancelUnpaidAndReportsWhenPaid() {
		SollaVoSDK.daGeDaPay("bob".getBytes(), "coin".getBytes(), 5);
		// Goods not in paid end in CANCEL, which must not reach the native side.
		assertTrue(logged("GameCash", "CANCEL BillItem[extraInfo=coin, trans_no=" + SollaVoSDK.orderNumber + "]"));
		assertTrue(ShadowLog.getLogsForTag("cocos2dcpp").isEmpty());

		TWMGameCash.paid.add("coin");
		SollaVoSDK.daGeDaPay("bob".getBytes(), "coin".getBytes(), 5);
		assertTrue(logged("cocos2dcpp", "onPayCallBack 1"));
	}

	@Test
	public void daGeDaLogoutReachesTheCallback() {
		// The current callback is wrapped to catch the result, then restored so later tests use
		// the original.
		final TWMGameCash.GameCashCallback given = SollaVoSDK.callback;
		final Result[] got = new Result[1];
		SollaVoSDK.callback = new TWMGameCash.GameCashCallback() {
			public void onComplete(BillItem billItem, Result result) {
				got[0] = result;
				given.onComplete(billItem, result);
			}

			public void onError(String errCode, String error_description) {
			}
		};
		SollaVoSDK.daGeDaLogout();
		SollaVoSDK.callback = given;
		assertEquals(Result.LOGOUT_SUCCESS, got[0]);
	}
}
