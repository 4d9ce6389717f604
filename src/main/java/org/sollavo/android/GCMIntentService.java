/*
 * Handles GCM push callbacks. onMessage takes the "message" extra from the push intent and posts a
 * system notification that opens AppActivity; the error, register and unregister callbacks only
 * log.
 */
package org.sollavo.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.renrifen.twytx.R;

import org.cocos2dx.cpp.AppActivity;

public class GCMIntentService extends GCMBaseIntentService {
	public static final String SENDER_ID = "YOUR_SENDER_ID";

	public GCMIntentService() {

		// This sender id is passed to the GCM base service.
		super("YOUR_GCM_SENDER_ID");

	}

	private static void generateNotification(Context context, String message) {

		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.ic_launcher,
				message, when);
		String title = "Hunger TV";
		Intent notificationIntent = new Intent(context, AppActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// set intent so it does not start a new activity
		PendingIntent intent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);
		// Tapping the notification fires the PendingIntent, which brings AppActivity forward.
		notification.setLatestEventInfo(context, title, message, intent);
		// Auto-cancel removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// Play default notification sound
		notification.defaults |= Notification.DEFAULT_SOUND;

		// Vibrate
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		// The fixed id 0 makes each new message replace the previous notification instead of
		// adding another.
		notificationManager.notify(0, notification);

	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.e("cocos2d-x debug info", "onError Run");
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.e("cocos2d-x debug info", "onMessage Run");
		// If the push has no "message" extra this is null, and it is passed on unchanged.
		String message = intent.getStringExtra("message");

		generateNotification(context, message);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.e("cocos2d-x debug info", "onRegistered Run");

	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.e("cocos2d-x debug info", "onUnregistered Run");

	}

}
