/*
 * Holds one shared purchase request. Native code calls onPay with a type, a user id and order-id
 * bytes, and onPay maps the type to a ware id and stores the order fields on the shared instance.
 * It then calls Pay, which posts to the activity's UI thread. InitSdk must be called first so that
 * activity is set.
 */
package org.sollavo.android;

import android.app.Activity;

public class PayModule {

	static public native void onPayCallBack(String szPayID, String szSerialID);

	private PayModule() {
	}

	public void InitSdk(Activity context) {
		activity = context;
	}

	public void Pay() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

			}
		});
	}

	/**
	 * Returns the single shared instance, creating it only if the field is null.
	 */
	public static PayModule getPayModule() {
		if (instance == null) {
			instance = new PayModule();
		}
		return instance;
	}

	public double dTotal = 0.0;
	public String nWaresid = "";
	public String strOrderID = "";

	// 用户id
	public int userid = 0;
	// Activity
	public Activity activity = null;
	public String strUrl = "";

	public static void onPay(int type, int id, byte[] orderID) {

		// The order-id bytes are decoded with the platform default charset.
		String aOrderID = new String(orderID);
		// Only the listed types are accepted; any other type returns before any field changes. For
		// example, type 49 sets nWaresid to "102054" and dTotal to 49.0.
		if (type == 2) {
			PayModule.getPayModule().nWaresid = "102042";
		} else if (type == 6) {
			PayModule.getPayModule().nWaresid = "102043";
		} else if (type == 9) {
			PayModule.getPayModule().nWaresid = "102044";
		} else if (type == 19) {
			PayModule.getPayModule().nWaresid = "102046";
		} else if (type == 49) {
			PayModule.getPayModule().nWaresid = "102054";
		} else if (type == 99) {
			PayModule.getPayModule().nWaresid = "102055";
		} else if (type == 299) {
			PayModule.getPayModule().nWaresid = "102056";
		} else if (type == 499) {
			PayModule.getPayModule().nWaresid = "102057";
		} else if (type == 999) {
			PayModule.getPayModule().nWaresid = "102058";
		} else {
			return;
		}

		PayModule.getPayModule().strOrderID = aOrderID;
		PayModule.getPayModule().dTotal = type;
		PayModule.getPayModule().userid = id;
		// Uses activity, so InitSdk must have run before the first onPay.
		PayModule.getPayModule().Pay();
	}

	private static PayModule instance = new PayModule();
}
