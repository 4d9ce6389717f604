package com.twm.login.utils;

import android.util.Log;

/**
 * Stand-in for the GameCash SDK's log helper.
 */
public class L {
	public static void i(String msg) {
		Log.i("GameCash", msg);
	}

	public static void e(String msg) {
		Log.e("GameCash", msg);
	}
}
