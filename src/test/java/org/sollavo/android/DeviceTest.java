/*
 * Robolectric tests for the device-facing static calls of SollaVoSDK, CocosWebView and PayModule,
 * and for the push service. Each test launches AppActivity through StartTest.launch and arranges
 * the shadow package manager, telephony or a local HTTP server. It then calls the entry point and
 * checks the intent started, the toast shown or the state left behind. Work that finishes on
 * another thread is awaited by polling with short sleeps while idling the main looper, because its
 * results appear only after that looper runs.
 */
package org.sollavo.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.sollavo.android.StartTest.launch;
import static org.sollavo.android.StartTest.logged;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** Other apps, the device, updates, the web overlay and push. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
	@Test
	public void startAppLaunchesAGameByExeOrPackageAndToastsWhenMissing() throws Exception {
		AppActivity activity = launch(null);
		// A name ending in .exe is expected to map to a com.sollavo package: X.exe opens
		// com.sollavo.x's AppActivity, with the byte param carried as the rnparam extra.
		assertTrue(SollaVoSDK.StartApp("X.exe".getBytes(), new byte[] { 1 }, 1));
		Intent it = shadowOf(activity).getNextStartedActivity();
		assertEquals(new ComponentName("com.sollavo.x", "org.cocos2dx.cpp.AppActivity"), it.getComponent());
		assertArrayEquals(new byte[] { 1 }, it.getByteArrayExtra("rnparam"));

		// A plain package name is launched through its launcher activity, so one is registered
		// first with a MAIN/LAUNCHER filter.
		ComponentName other = new ComponentName("com.other.game", "com.other.game.Main");
		ShadowPackageManager pm = shadowOf(activity.getPackageManager());
		pm.addActivityIfNotPresent(other);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(other, filter);
		assertTrue(SollaVoSDK.StartApp("com.other.game".getBytes(), new byte[] { 2 }, 1));
		assertEquals(other, shadowOf(activity).getNextStartedActivity().getComponent());

		// An unknown package must return false and show the failure toast instead of starting
		// anything.
		assertFalse(SollaVoSDK.StartApp("com.not.there".getBytes(), new byte[] { 2 }, 1));
		assertEquals("打开游戏失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void installedGamesAndOwnVersion() throws Exception {
		AppActivity activity = launch(null);
		PackageInfo game = new PackageInfo();
		game.packageName = "com.sollavo.slots";
		shadowOf(activity.getPackageManager()).installPackage(game);
		// Slots.exe is expected to resolve to com.sollavo.slots, the package installed just above,
		// while an unknown name gives false.
		assertTrue(SollaVoSDK.isExistApk("Slots.exe".getBytes()));
		assertFalse(SollaVoSDK.isExistApk("com.not.there".getBytes()));
		assertEquals("1.0", SollaVoSDK.getVersionName());
	}

	@Test
	public void installApkViewsAnExistingFileOnly() throws Exception {
		AppActivity activity = launch(null);
		File apk = File.createTempFile("game", ".apk");
		apk.deleteOnExit();
		// installApk is expected to return true and start an ACTION_VIEW intent with the APK MIME
		// type only for a file that exists. A missing path gives false.
		assertTrue(SollaVoSDK.installApk(apk.getPath().getBytes()));
		Intent it = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertEquals(Uri.fromFile(apk), it.getData());
		assertEquals("application/vnd.android.package-archive", it.getType());
		assertFalse(SollaVoSDK.installApk("/no/such.apk".getBytes()));
	}

	@Test
	public void launchParamAndTelephonyValues() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The permission and the shadow telephony values are set before launch, ahead of any SDK
		// call that reads them.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("358240051111110");
		shadowOf(tm).setLine1Number("0912345678");
		launch(null);
		// Without an rnparam extra, true is expected to give null and false a 4-byte array of
		// zeros.
		assertNull(SollaVoSDK.getInfoParam(true));
		assertArrayEquals(new byte[4], SollaVoSDK.getInfoParam(false));
		assertEquals("358240051111110", SollaVoSDK.getDeviceID());
		assertEquals("0912345678", SollaVoSDK.getPhoneNumber());
	}

	@Test
	public void callPhoneAndToastMsg() throws Exception {
		AppActivity activity = launch(null);
		SollaVoSDK.callPhone("0912345678".getBytes());
		Intent it = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, it.getAction());
		assertEquals(Uri.parse("tel:0912345678"), it.getData());
		SollaVoSDK.toastMsg("hello".getBytes(), true);
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void onUpdateApkDownloadsThenInstallsAndFailsWithAToast() throws Exception {
		AppActivity activity = launch(null);
		// Port 0 lets the system pick a free port. The handler answers /game.apk with 10000 zero
		// bytes and a matching length.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/game.apk", ex -> {
			byte[] apk = new byte[10000];
			ex.sendResponseHeaders(200, apk.length);
			ex.getResponseBody().write(apk);
			ex.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort();
		File path = new File(activity.getCacheDir(), "update.apk");
		try {
			// An empty URL must start no install.
			SollaVoSDK.onUpdateApk("".getBytes(), path.getPath().getBytes());
			assertNull(shadowOf(activity).getNextStartedActivity());

			SollaVoSDK.onUpdateApk((url + "/game.apk").getBytes(), path.getPath().getBytes());
			// After the install intent appears, the file must hold all 10000 bytes.
			Intent it = waitForStartedActivity(activity);
			assertEquals(Uri.fromFile(path), it.getData());
			assertEquals(10000, path.length());

			// HttpServer answers a path with no context with 404, so the download fails and the
			// failure toast is awaited the same way.
			SollaVoSDK.onUpdateApk((url + "/missing.apk").getBytes(), path.getPath().getBytes());
			for (int i = 0; i < 100 && !"下載失敗".equals(ShadowToast.getTextOfLatestToast()); i++) {
				Thread.sleep(50);
				ShadowLooper.idleMainLooper();
			}
			assertEquals("下載失敗", ShadowToast.getTextOfLatestToast());
		} finally {
			// The server is stopped in finally so a failed assertion doesn't leave the port bound.
			server.stop(0);
		}
	}

	/**
	 * Polls up to 100 times at 50 ms, about 5 s in all. Each round idles the main looper so
	 * Runnables posted from other threads run. Returns null if nothing started in time.
	 */
	private static Intent waitForStartedActivity(AppActivity activity) throws InterruptedException {
		Intent it = null;
		for (int i = 0; i < 100 && it == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			it = shadowOf(activity).getNextStartedActivity();
		}
		return it;
	}

	@Test
	public void apkSignIsTheFirstSignatureOrNull() throws Exception {
		AppActivity activity = launch(null);
		// The package manager's own package info is edited in place. With null signatures
		// getAPKSign must give null; with two, only the first one's char string is expected.
		PackageInfo own = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
		own.signatures = null;
		assertNull(SollaVoSDK.getAPKSign());
		own.signatures = new Signature[] { new Signature("0a0b"), new Signature("0c0d") };
		assertEquals("0a0b", SollaVoSDK.getAPKSign());
	}

	@Test
	public void saveFileFromAssetsToCacheCopiesAnAssetOnly() throws Exception {
		launch(null);
		// An existing asset is copied to a non-empty file whose path ends in its name. A missing
		// asset gives back the asset path unchanged.
		String path = SollaVoSDK.saveFileFromAssetsToCache("Common/btn_back_normal.png");
		assertTrue(path.endsWith("/btn_back_normal.png"));
		assertTrue(new File(path).length() > 0);
		assertEquals("Common/none.png", SollaVoSDK.saveFileFromAssetsToCache("Common/none.png"));
	}

	@Test
	public void webOverlayLoadsShowsLoadingClosesAndChangesPage() throws Exception {
		launch(null);
		CocosWebView.displayWebView("http://127.0.0.1/a");
		// CocosWebView keeps its views in static fields, which the test reads directly.
		WebView web = CocosWebView.m_webView;
		assertEquals("http://127.0.0.1/a", shadowOf(web).getLastLoadedUrl());
		assertNotNull(CocosWebView.closeButton.getBackground());
		// the page, its close button, the loading image and the spinner
		assertEquals(4, CocosWebView.getWebLayout().getChildCount());
		// a second page before the first ends leaves one button, image and spinner
		CocosWebView.displayWebView("http://127.0.0.1/a");
		assertEquals(4, CocosWebView.getWebLayout().getChildCount());
		// Finishing the page is expected to remove the loading image and spinner, leaving the page
		// and its close button.
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.1/a");
		assertEquals(2, CocosWebView.getWebLayout().getChildCount());

		// The close button hides the web view and logs checkIsExitSlotGame under the native tag.
		// The view stays, so updateURL then loads into the same web view.
		CocosWebView.closeButton.performClick();
		assertEquals(View.GONE, web.getVisibility());
		assertTrue(logged("cocos2dcpp", "checkIsExitSlotGame"));

		new CocosWebView().updateURL("http://127.0.0.1/b");
		assertEquals("http://127.0.0.1/b", shadowOf(web).getLastLoadedUrl());
		// closeWebView is private, so it is called through reflection. It must empty the layout
		// and clear m_webView.
		java.lang.reflect.Method close = CocosWebView.class.getDeclaredMethod("closeWebView");
		close.setAccessible(true);
		close.invoke(null);
		assertEquals(0, CocosWebView.getWebLayout().getChildCount());
		assertNull(CocosWebView.m_webView);
	}

	@Test
	public void onPayStoresKnownTypesOnly() throws Exception {
		launch(null);
		// Type 49 is expected to store ware id 102054, the order, the total and the user. Type 50
		// changes nothing, so the fields still hold the first order.
		PayModule.onPay(49, 7, "order1".getBytes());
		PayModule pay = PayModule.getPayModule();
		assertEquals("102054", pay.nWaresid);
		assertEquals("order1", pay.strOrderID);
		assertEquals(49.0, pay.dTotal, 0);
		assertEquals(7, pay.userid);
		PayModule.onPay(50, 8, "order2".getBytes());
		assertEquals("order1", pay.strOrderID);
		assertEquals(7, pay.userid);
	}

	@Test
	public void pushMessagePostsANotificationThatOpensTheGame() throws Exception {
		// This action is the one GCMBaseIntentService checks before calling onMessage.
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Bonus today");
		Robolectric.buildService(GCMIntentService.class, message).create().startCommand(0, 1);
		Context app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// IntentService handles intents on a worker thread, so the test waits up to about 5 s for
		// the notification.
		for (int i = 0; i < 100 && shadowOf(nm).getAllNotifications().isEmpty(); i++)
			Thread.sleep(50);
		Notification n = shadowOf(nm).getNotification(0);
		assertEquals("Bonus today", n.tickerText.toString());
		// Tapping the notification must open AppActivity.
		assertEquals(AppActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
