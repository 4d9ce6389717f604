/*
 * Holds the launch and log helpers the other tests share. Its own test checks that start-up gives
 * the activity to SollaVoSDK and PayModule, keeps the rnparam bytes, and passes loadPayCallback
 * through to the native tag.
 */
package org.sollavo.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import gameserver.GameServer;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The start, and a pay result reaching the game's native side. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/** Launches AppActivity as Android does, with a launch param, against a game server on this machine. */
	static AppActivity launch(byte[] rnparam) throws Exception {
		// The server starts once per JVM. Its URL is kept in a system property, so later launches
		// reuse it.
		if (System.getProperty("sollavo.server") == null)
			System.setProperty("sollavo.server", GameServer.start("MYCARDKEY").url());
		Intent intent = new Intent(Intent.ACTION_MAIN);
		if (rnparam != null)
			intent.putExtra("rnparam", rnparam);
		// setup() runs create, start and resume, so AppActivity.onCreate has run before this
		// returns.
		return Robolectric.buildActivity(AppActivity.class, intent).setup().get();
	}

	/**
	 * Looks for an exact message match among lines logged under the tag since the last
	 * ShadowLog.clear.
	 */
	static boolean logged(String tag, String msg) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			if (item.msg.equals(msg))
				return true;
		return false;
	}

	@Test
	public void startLoadsTheGameAndReportsPayResults() throws Exception {
		AppActivity activity = launch(new byte[] { 7, 8 });
		assertEquals(System.getProperty("sollavo.server"), SollaVoSDK.ReturnUrl());
		assertArrayEquals(new byte[] { 7, 8 }, SollaVoSDK.getInfoParam(false));
		assertEquals(activity, SollaVoSDK.getSollaVoSDK().activity);
		assertEquals(activity, PayModule.getPayModule().activity);
		SollaVoSDK.loadPayCallback(3);
		assertTrue(logged("cocos2dcpp", "onPayCallBack 3"));
	}
}
