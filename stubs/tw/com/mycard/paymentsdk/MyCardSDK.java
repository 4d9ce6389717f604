package tw.com.mycard.paymentsdk;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the MyCard billing SDK. It starts MyCard's pay screen for a result; the screen's
 * answer (a JSON text in the extra RESULT) comes back to the activity's onActivityResult under
 * REQUEST_CODE. No pay screen is installed here: a test gives the answer.
 */
public class MyCardSDK {
	public static final int REQUEST_CODE = 9999;
	public static final String ACTION_PAY = "tw.com.mycard.paymentsdk.PAY";
	public static final String AUTH_CODE = "AuthCode";
	public static final String SANDBOX = "SandBoxMode";
	public static final String RESULT = "PaySDK_Result";

	private final Activity mActivity;

	public MyCardSDK(Activity activity) {
		mActivity = activity;
	}

	public void StartPayActivityForResult(boolean sandBox, String authCode) {
		Intent intent = new Intent(ACTION_PAY);
		intent.putExtra(AUTH_CODE, authCode);
		intent.putExtra(SANDBOX, sandBox);
		mActivity.startActivityForResult(intent, REQUEST_CODE);
	}
}
