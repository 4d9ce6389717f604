/*
 * Starts the game's activity and routes payment answers back into the SDK. onCreate hands this
 * activity to SollaVoSDK, CocosWebView and PayModule. A Google Play purchase is reported through
 * loadPayCallback, and MyCard's result string is passed on for verification.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Purchase;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.sollavo.android.CocosWebView;
import org.sollavo.android.PayModule;
import org.sollavo.android.SollaVoSDK;

import tw.com.mycard.paymentsdk.MyCardSDK;

public class AppActivity extends Cocos2dxActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SollaVoSDK.getSollaVoSDK().InitParam(this);
		CocosWebView.init(this);
		PayModule.getPayModule().InitSdk(this);
	}

	// Google Play's answer to the purchase flow: a paid purchase is consumed, then reported.
	public static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d("mPurchaseFinishedListener", "Purchase finished: " + result + ", purchase: " + purchase);
			if (!result.isSuccess()) {
				// A failed or cancelled flow reports 0 and returns before any consume is tried.
				SollaVoSDK.loadPayCallback(0);
				return;
			}
			// The game is told 1 only after consumption also succeeds, so a purchase that cannot
			// be consumed still reports 0.
			SollaVoSDK.mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
				public void onConsumeFinished(Purchase purchase, IabResult result) {
					SollaVoSDK.loadPayCallback(result.isSuccess() ? 1 : 0);
				}
			});
		}
	};

	// MyCard's pay screen answers here.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only MyCard's request code with a non-null data intent is verified. Other codes are left
		// to the superclass.
		if (requestCode == MyCardSDK.REQUEST_CODE && data != null) {
			try {
				SollaVoSDK.getSollaVoSDK().myCardVerifyTrade(data.getStringExtra(MyCardSDK.RESULT));
			} catch (Exception e) {
				// A failure during verification is logged and not rethrown, so the activity keeps
				// running.
				Log.e("PAY_GET", "异常：" + e.getMessage());
			}
		}
	}
}
