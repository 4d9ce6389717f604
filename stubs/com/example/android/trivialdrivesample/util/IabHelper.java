package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Google Play's in-app billing helper. Nothing is paid here: a purchase flow ends
 * unpaid unless a test has put the sku in {@link #owned}, as if the user had bought it.
 */
public class IabHelper {
	/** The skus bought and not yet consumed; only a test puts one here. */
	public static final Set<String> owned = new HashSet<String>();

	private boolean mDebugLog;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		logDebug("launchPurchaseFlow " + sku + " payload " + extraData);
		if (!owned.contains(sku)) {
			listener.onIabPurchaseFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_USER_CANCELED, "Not paid: " + sku), null);
			return;
		}
		listener.onIabPurchaseFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(sku, extraData));
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		boolean consumed = owned.remove(purchase.getSku());
		listener.onConsumeFinished(purchase, new IabResult(consumed ? IabResult.BILLING_RESPONSE_RESULT_OK
				: IabResult.BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Consume " + purchase.getSku()));
	}

	public void queryPurchasesAndConsume() {
		logDebug("Consuming owned purchases: " + owned);
		owned.clear();
	}

	private void logDebug(String msg) {
		if (mDebugLog) Log.d("IabHelper", msg);
	}
}
