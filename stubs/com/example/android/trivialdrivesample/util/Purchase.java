package com.example.android.trivialdrivesample.util;

/**
 * Stand-in for Google Play billing's purchase: the sku bought and the payload the game gave.
 */
public class Purchase {
	private final String mSku;
	private final String mDeveloperPayload;

	public Purchase(String sku, String developerPayload) {
		mSku = sku;
		mDeveloperPayload = developerPayload;
	}

	public String getSku() {
		return mSku;
	}

	public String toString() {
		return "Purchase " + mSku + " payload " + mDeveloperPayload;
	}
}
