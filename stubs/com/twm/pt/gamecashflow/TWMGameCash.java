package com.twm.pt.gamecashflow;

import android.app.Activity;

import com.twm.login.utils.L;
import com.twm.pt.gamecashflow.model.BillItem;
import com.twm.pt.gamecashflow.model.Result;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the GameCash billing SDK. Nothing is paid here: a payment ends in CANCEL unless a
 * test has put the goods in {@link #paid}, as if the user had paid for them.
 */
public class TWMGameCash {
	/** The goods paid for; only a test puts one here. */
	public static final Set<String> paid = new HashSet<String>();

	private static TWMGameCash sGameCash;
	private boolean mStaging;

	public interface GameCashCallback {
		void onComplete(BillItem billItem, Result result);

		void onError(String errCode, String error_description);
	}

	public TWMGameCash(Activity activity) {
	}

	public static void setGameCash(TWMGameCash cash) {
		sGameCash = cash;
	}

	public static TWMGameCash getGameCash() {
		return sGameCash;
	}

	public void setStaging(boolean staging) {
		mStaging = staging;
	}

	public void pay(Activity activity, String goods, String orderNo, GameCashCallback callback) {
		L.i("pay " + goods + " order " + orderNo + (mStaging ? " (staging)" : ""));
		callback.onComplete(new BillItem(goods, orderNo), paid.contains(goods) ? Result.PAY_SUCCESS : Result.CANCEL);
	}

	public void logout(Activity activity, GameCashCallback callback) {
		callback.onComplete(null, Result.LOGOUT_SUCCESS);
	}
}
