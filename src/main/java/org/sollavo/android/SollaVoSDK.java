/*
 * Serves as the Java side of a native game: JNI-called static methods launch or install other game
 * packages, read device data, show toasts, and run purchases through Google Play billing,
 * MyCardSDK or TWMGameCash. State lives in static fields and in the single instance returned by
 * getSollaVoSDK. InitParam must run first, because most other methods reach the activity or GL
 * surface view that it stores. Each purchase path stores account, goods name, price and signature
 * in shared fields, asks the server at ReturnUrl() for an order ID, and then hands that ID to a
 * payment library. Payment results reach native code through loadPayCallback.
 */
package org.sollavo.android;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.twm.login.utils.L;
import com.twm.pt.gamecashflow.TWMGameCash;
import com.twm.pt.gamecashflow.model.BillItem;
import com.twm.pt.gamecashflow.model.Result;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.MyCardSDK;

public class SollaVoSDK {    
	//JNI method
	public static native void onPayCallBack(int nCode);
	public static native void ReturnTradeNo(String strStotalPrice,float fTotlePrice);
	/**
	 * Base URL for every server request below. Paths that start with a slash, such as
	 * /orderHandler.ashx, are appended to it directly.
	 */
	public static native String ReturnUrl();
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	/**
	 * Set by InitParam, and replaced by an empty string when the telephony service returns no ID.
	 */
	public static String strDeviceID;
	protected static String strPhoneNumber;
	/**
	 * Launch parameter bytes carried under the intent extra key rnparam. InitParam reads them from
	 * the starting intent, StartApp puts them into the intent it launches, and getInfoParam clears
	 * or defaults them.
	 */
	protected static byte[] infoParam;
	/**
	 * Created by initGooglePay; iapHandler and googlePayQuery use it, so they need setup to have
	 * been started first.
	 */
	public  static IabHelper mHelper;
	public  static String copyStr =null;
	/**
	 * The format depends on the caller. googlePay stores "accounts=" plus the account, while
	 * myCardPay and daGeDaPay store the bare account, which then goes into the hash in getHashKey.
	 */
	public static String UserAccount =null;//玩家帳號
	public static String GoodsName =null;
	/**
	 * Appended to URLs and the hash in Java float form, so a price of 30 becomes "30.0".
	 */
	public static float TotlePrice =0;
	public static String Signature =null;
	public static String orderNumber =null;
	/**
	 * googlePay first sets this to the raw account and then prefixes the server order ID and a
	 * comma, giving for example "A1,p1". The result is passed to the purchase flow as its payload.
	 */
	public static String payInfo =null;
	public static String path =null;
	public static String url =null;
	/**
	 * Kept in a field so the queued runnable reads it later. A second loadPayCallback before that
	 * runnable runs overwrites the first code.
	 */
	public static int PayCallBackCode =0;//帳單成功與否代碼
	private static Cocos2dxGLSurfaceView mGlSurfaceView = null;
	/** 游戏CP对应的Activity */
	public Activity activity;
	public String AuthCode = "";
	/**
	 * Sent in the MyCard auth form and appended to the hash as the text "false" or "true".
	 */
	public boolean SandBoxMode = false;
	public String FacId = "YOUR_FAC_SERVICE_ID";
	public static String MyCardAuthUrl = "https://b2b.mycard520.com.tw/MyBillingPay/api/AuthGlobal";
	/**
	 * Lazily created by getSollaVoSDK; all static methods reach instance state through it.
	 */
	static SollaVoSDK g_This = null;
	protected SollaVoSDK() {		
	}
	/**
	 * Creates the instance on the first call. The iapHandler field is built at that moment, so it
	 * attaches to the Looper of that first calling thread.
	 */
	public static SollaVoSDK getSollaVoSDK()
	{
		if(g_This == null)
		{
			g_This = new SollaVoSDK();
		}		
		return g_This;
	}
	
	/**
	 * Must run before any other method that uses activity or mGlSurfaceView. It returns true in
	 * every case.
	 */
	public boolean InitParam(Activity act) 
	{
		activity = act;
		mGlSurfaceView = Cocos2dxGLSurfaceView.getInstance();
		// Extras are null when the app is started normally rather than by StartApp, and then
		// infoParam keeps its earlier value.
		Bundle bundle = activity.getIntent().getExtras();
		if (bundle != null) {
			infoParam = bundle.getByteArray("rnparam");
		}
		
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId can return null, so it is normalised to an empty string to keep later string
		// building free of "null".
		strDeviceID = tm.getDeviceId();
		if (strDeviceID == null) {
			strDeviceID = "";
		}
		strPhoneNumber = tm.getLine1Number();
		if (strPhoneNumber == null) {
			strPhoneNumber = "";
		}

		// Both init calls read activity through getSollaVoSDK(), so they depend on InitParam being
		// called on that same instance after activity is assigned.
		initDaGeDaPay();
		initGooglePay();
		
		Log.v("qlog", "DeviceID:" + strDeviceID + "    PhoneNumber:" + strPhoneNumber);
		return true;
	}
 
	/**
	 * Maps a name ending in ".exe" to a package and starts its AppActivity, or else treats the
	 * name as a package and uses its launch intent. nLen is only tested against zero; the whole
	 * param array is always passed on. It returns false after showing a toast if the start fails.
	 */
	public static boolean StartApp(byte[] szPackageName, byte[] param, int nLen) {
		if (szPackageName == null || param == null || nLen == 0)
			return false;
		String str = new String(szPackageName);
		String packagePro = str.toLowerCase(Locale.getDefault());
		// Example: "Game.EXE" lowercases to "game.exe", nIndex is 4, and the target is
		// "com.sollavo.game". A name that is only ".exe" gives index 0 and takes the else branch.
		int nIndex = packagePro.lastIndexOf(".exe");
		if (nIndex > 0) {
			String packagename = "com.sollavo." + packagePro.substring(0, nIndex);
			ComponentName componetName = new ComponentName(packagename,"org.cocos2dx.cpp.AppActivity");
			try {
				Intent it = new Intent(Intent.ACTION_MAIN);
				it.putExtra("rnparam", param);
				it.setComponent(componetName);
				getSollaVoSDK().activity.startActivity(it);
			} catch (Exception e) {
				Toast.makeText(getSollaVoSDK().activity.getApplicationContext(), "打开游戏失败", Toast.LENGTH_SHORT).show();
				return false;
			}
		} 
		else {
			try {
				PackageManager pm = getSollaVoSDK().activity.getPackageManager();
				// getLaunchIntentForPackage returns null for a package that is not installed.
				// putExtra then throws, and the catch turns that into the toast and a false
				// result.
				Intent LaunchIntent = pm.getLaunchIntentForPackage(str);
				LaunchIntent.putExtra("rnparam", param);
				getSollaVoSDK().activity.startActivity(LaunchIntent);
			} catch (Exception e) {
				Toast.makeText(getSollaVoSDK().activity.getApplicationContext(), "打开游戏失败", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Applies the same ".exe" to package mapping as StartApp, but for a plain package name it
	 * keeps the original casing. getPackageInfo throws for an unknown package, and that leaves the
	 * result false.
	 */
	public static boolean isExistApk(byte[] szPackageName) {
		boolean bExist = false;
		if (szPackageName == null) {
			return bExist;
		}
		String str = new String(szPackageName);
		String packagePro = str.toLowerCase(Locale.getDefault());
		int nIndex = packagePro.lastIndexOf(".exe");
		String packagename = str;
		if (nIndex > 0) {
			packagename = "com.sollavo." + packagePro.substring(0, nIndex);
		}
		PackageManager packageManager = getSollaVoSDK().activity.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			if (packageInfo != null) {
				bExist = true;
			}
		} catch (Exception e) {
		}
		Log.v("qlog", "qlog: isExistApk  "+ packagename + "  " + bExist);
		return bExist;
	}
	
	public static String getVersionName()
	{
		// Looks up a fixed package name rather than this app's own package, and returns an empty
		// string if it is not installed.
		String strPackage = "com.renrifen.twytx";
		String strRet = "";
		PackageManager pm = getSollaVoSDK().activity.getPackageManager();
		try {			
			PackageInfo packageInfo = pm.getPackageInfo(strPackage, PackageManager.GET_ACTIVITIES);
			if (packageInfo != null) {
				strRet = packageInfo.versionName;
			}
		} catch (Exception e) {
		}
		return strRet;
	}
	
	/**
	 * Returns false only when the file is missing. Otherwise it makes the file world-readable and
	 * opens the system installer with the APK MIME type. A failed chmod is only printed and
	 * installation still proceeds.
	 */
	public static boolean installApk(byte[] szStrPath) {
		String str = new String(szStrPath);
		File apkfile = new File(str);
		if (!apkfile.exists()) {
			return false;
		}
		try {
			String command = "chmod" + " a+r " + apkfile.getPath();
			Runtime runtime = Runtime.getRuntime();
			runtime.exec(command);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
		getSollaVoSDK().activity.startActivity(i);
		return true;
	}

	/**
	 * With bReset true it clears the stored bytes and returns null. Otherwise it returns the
	 * stored bytes, or a new four-byte zero array that is kept for later calls.
	 */
	static byte[] getInfoParam(boolean bReset) {
		if (bReset)
			infoParam = null;
		else {
			if (infoParam == null) {
				infoParam = new byte[4];
				for (int i = 0; i < 4; i++) {
					infoParam[i] = 0;
				}
			}
		}
		return infoParam;
	}

	static String getDeviceID() {
		return strDeviceID;
	}

	static String getPhoneNumber() {
		return strPhoneNumber;
	}

	static void callPhone(byte[] szPhoneNumber) {
		String strNumber = new String(szPhoneNumber);
		// ACTION_CALL dials at once instead of opening the dialer, and Android requires the
		// CALL_PHONE permission for it.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + strNumber));
		getSollaVoSDK().activity.startActivity(intent);
	}
	static void toastMsg(byte[] szMsg, boolean bLong) {
		String strMsg = new String(szMsg);
		int nTime = Toast.LENGTH_SHORT;
		if (bLong)
			nTime = Toast.LENGTH_LONG;
		Toast.makeText(getSollaVoSDK().activity, strMsg, nTime).show();
	}
	
	/**
	 * Billing setup is asynchronous. iap_is_ok becomes true only in the success branch of the
	 * listener, and until then iapHandler only logs instead of launching a purchase.
	 */
	public void initGooglePay(){
		String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAiZFnhOA2APou9UxH1v7DJI+voLK5jDd1QTIxwQenks5AREngR+Tl2tFK7bWcayjcjVTLQhAjK72hACVkYOlwVpnrTeCu2CMJ6P3/qR75/nWxDjHKeGyDhfA4KUb0GugBWBv0R5Y/JTxVoNQVe6PQaGkTC1do0R/5byAWnc/rZNqg89AKZ5aSuvXF7nv8+Sa1cMf+Zz7pfMOnu7pYQ9eafJHGXBpt1RRLcWTTzjsuzve6VxFtma0L7oxlr6mgNl9CoC9ImavQ+XgNnulc0Hm+n/3OWgwIxkNfBx4/H3RHcF+ngkYZUTLvsEjixil485OerIQbOXTd1jTC+2NKy6VorQIDAQAB";
		mHelper = new IabHelper(getSollaVoSDK().activity, base64EncodedPublicKey);
		mHelper.enableDebugLogging(true);
		
		Log.d("initGooglePay", "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
			    Log.d("initGooglePay", "Setup finished.");
			    
			    if (!result.isSuccess()) 
				{
			        // Oh noes, there was a problem.
			        complain("Problem setting up in-app billing: " + result);
			        return;
			    }
				else
				{
					iap_is_ok=true;
        			Log.d("initGooglePay", "Setup successful. Querying inventory.");
				}
			}
		});
	}
	
	/**
	 * Logs the failure and posts message 1 to iapHandler. The handler checks iap_is_ok before
	 * acting.
	 */
	void complain(String message) {
	    Log.e("complain", "**** TrivialDrive Error: " + message);
	    iapHandler.sendEmptyMessage(1);
	}
	
	/**
	 * Static flag shared by the setup listener and iapHandler. It is never reset once set.
	 */
	private static boolean iap_is_ok = false;
	/**
	 * Handles message 1, which googlePay sends once an order ID arrives. It launches the Play
	 * purchase with GoodsName as the product ID and payInfo as the payload. The result goes to
	 * AppActivity.mPurchaseFinishedListener.
	 */
	Handler iapHandler = new Handler(){  
        //內部方法，用來接Thread所發送過來的訊息，而達到修改UI的目的  
        public void handleMessage(Message msg) {  
          //父類別的handleMessage(msg);  
          super.handleMessage(msg);  
          //依據所傳遞進來的msg的ID來做不同UI處理的動作  
          switch(msg.what)  
          {  
            case 1:  
            	if(iap_is_ok == true)
            	{
		        	Log.d("iapHandler", "iap_is ok: ");
		        	Log.d("goodsName",GoodsName);
			        mHelper.launchPurchaseFlow(getSollaVoSDK().activity, 
				        GoodsName, 10001, AppActivity.mPurchaseFinishedListener,payInfo);
            	}
            	else
            	{
					Log.d("iapHandler", "iap_is not _ok: ");	
            	}
            	break;  
          }  
        }  
    };  
    
	/**
	 * Sends a single GET to PayReceive.aspx with the current UserAccount and orderNumber and a
	 * fixed success value. It runs on the calling thread. The response body is only logged, and no
	 * pay callback is raised.
	 */
	public static void ggPayTest() {
		try{
	        String strURL = ReturnUrl();
		    strURL = strURL + "/PayReceive.aspx?";
		    strURL = strURL +  "accounts=";
    		strURL = strURL + getSollaVoSDK().UserAccount;
    		strURL = strURL +  "&orderID=";
			strURL = strURL + orderNumber;
			strURL = strURL + "&success=";
			
			int nret = 0;
			     	 
			strURL = strURL + nret;
			Log.e("PayReceive url:", strURL);
			HttpGet httpGet = new HttpGet(strURL);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpRsp = httpClient.execute(httpGet);
			String PayReceiveRsp = null;
			if (httpRsp.getStatusLine().getStatusCode() == 200) 
			{
				PayReceiveRsp = EntityUtils.toString(httpRsp.getEntity());
				Log.d("http PayReceiveRsp =", PayReceiveRsp);
			}
        }catch(Exception e){
        	Log.e("PAY_GET", "异常："+e.getMessage());  
        	Toast.makeText(getSollaVoSDK().activity, "异常："+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
	}
	
	/**
	 * Stores the purchase data and then requests an order on the UI thread. For account "p1",
	 * UserAccount becomes "accounts=p1", which is appended right after the "?" in the order URL,
	 * and payInfo becomes "p1".
	 */
	public static void googlePay(byte[] account, byte[] goodsName, float totlePrice,byte[] sign) {
		String strAccounts = new String(account);
		getSollaVoSDK().UserAccount = "accounts=";
    	getSollaVoSDK().UserAccount = getSollaVoSDK().UserAccount + strAccounts;
    	getSollaVoSDK().payInfo = strAccounts;
    	getSollaVoSDK().GoodsName =new String(goodsName);
    	getSollaVoSDK().TotlePrice = totlePrice;
    	getSollaVoSDK().Signature =new String(sign);
    	
		getSollaVoSDK().activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
			    Toast.makeText(getSollaVoSDK().activity, "獲取訂單中...", Toast.LENGTH_SHORT).show();
			    try{
			        String strURL = ReturnUrl();
        			Log.e("strOrderHandler url:", "url=" + strURL);
        			strURL = strURL + "/orderHandler.ashx?";
        			strURL = strURL + getSollaVoSDK().UserAccount;
        			strURL = strURL +  "&salePrice=";
        			strURL = strURL + getSollaVoSDK().TotlePrice;
        			strURL = strURL +  "&bodys=";
        			strURL = strURL + getSollaVoSDK().GoodsName;
        			strURL = strURL +  "&sign=";
        			strURL = strURL + getSollaVoSDK().Signature ;
        			HttpGet httpGet = new HttpGet(strURL);
        			DefaultHttpClient httpClient = new DefaultHttpClient();
        			HttpResponse httpRsp = httpClient.execute(httpGet);
        			Log.e("getStatusCode is", String.valueOf(httpRsp.getStatusLine().getStatusCode()));
        			Log.e("getReasonPhrase is", String.valueOf(httpRsp.getStatusLine().getReasonPhrase()));
        			if (httpRsp.getStatusLine().getStatusCode() == 200) 
        			{
        				String strResult = EntityUtils.toString(httpRsp.getEntity());
        				Log.d("http rsp =", strResult);
        				// optString yields an empty string when OrderID is missing, so orderNumber
        				// is overwritten even on failure responses.
        				getSollaVoSDK().orderNumber = new JSONObject(strResult).optString("OrderID");
        				Log.d("http rsp check 2=", strResult);
        				JSONObject orderhandlerJson = new JSONObject(strResult);
        				// Three outcomes are possible. An OrderID prefixes payInfo and triggers
        				// the purchase through iapHandler, a megs field is shown as a toast, and
        				// anything else shows retmsg. If retmsg is missing, getString throws and
        				// the outer catch only logs it.
        				if (orderhandlerJson != null && orderhandlerJson.has("OrderID")) {
        					Log.d("http rsp check 2=", strResult);
        					getSollaVoSDK().payInfo = orderhandlerJson.getString("OrderID") +","+getSollaVoSDK().payInfo;
        					Log.d("payInfo",getSollaVoSDK().payInfo);   					
        					getSollaVoSDK().iapHandler.sendEmptyMessage(1);
        					
        				} else if(orderhandlerJson != null && orderhandlerJson.has("megs")){
        					Log.d("http rsp check 3=", strResult);
        					Toast.makeText(getSollaVoSDK().activity, orderhandlerJson.getString("megs"), Toast.LENGTH_SHORT).show();
        				}
        				else {
        					Log.d("http rsp check 4=", strResult);
        					Log.d("PAY_GET", "返回错误"+orderhandlerJson.getString("retmsg"));
        					Toast.makeText(getSollaVoSDK().activity, "返回错误"+orderhandlerJson.getString("retmsg"), Toast.LENGTH_SHORT).show();
        				}
        			}
		        	
		        } catch (Exception e) {
		        	Log.e("PAY_GET", "异常："+e.getMessage());  
        		}
			}
		});
	}

	/**
	 * Native code must be called on the GL thread, so the code is stored and onPayCallBack is
	 * queued on the surface view instead of being called here. This needs mGlSurfaceView from
	 * InitParam.
	 */
	public static void loadPayCallback(int nRet) {
		getSollaVoSDK().PayCallBackCode = nRet;
		Log.e("enter loadWechatCallback", "---------------------------");
		mGlSurfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				onPayCallBack(getSollaVoSDK().PayCallBackCode);
			}
		});
	}

	/**
	 * new String never returns null, so the effective check is only for length. With an empty URL
	 * it returns before path is replaced, and path keeps its previous value.
	 */
	public static void onUpdateApk(byte[] szStr,byte[] szPath) {
		getSollaVoSDK().url = new String(szStr);
		if(getSollaVoSDK().url == null || getSollaVoSDK().url.length() < 1)
			return;
		getSollaVoSDK().path = new String(szPath);
		if(getSollaVoSDK().path == null || getSollaVoSDK().path.length() < 1)	
			return;
		getSollaVoSDK().updateApk();
	}
	
	public void updateApk() {
		// The download dialog is built and shown on the UI thread, as Android requires for views.
		getSollaVoSDK().activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UpdateAPK mUpdateAPK = new UpdateAPK(getSollaVoSDK().activity,getSollaVoSDK().path,getSollaVoSDK().url);
				mUpdateAPK.showDownloadDialog();
			}
		});
	}
	/**
	 * Delegates to the helper created in initGooglePay. mHelper is null if initGooglePay has not
	 * run.
	 */
	public static void googlePayQuery() throws RemoteException, JSONException {
		Log.e("enter googlePayQuery", "---------------------------");
		mHelper.queryPurchasesAndConsume();
	}
	
	/**
	 * POSTs the verification text unchanged to MyCardResult.aspx. On HTTP 200 with no retcode key,
	 * it forwards the integer success field to loadPayCallback. Other responses are ignored, and
	 * network or JSON errors propagate to the caller.
	 */
	public void myCardVerifyTrade(String strVerify) throws ClientProtocolException, IOException, JSONException {
		String strURL = ReturnUrl();
		strURL = strURL + "/MyCardResult.aspx";
		String strText = strVerify;
		Log.e("PayReceive strVerify url:", strText);
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost post = new HttpPost(strURL);
		post.setEntity(new StringEntity(strText, "UTF-8"));
		HttpResponse httpResponse = httpClient.execute(post);
		if (httpResponse.getStatusLine().getStatusCode() == 200) {
			String strResult = EntityUtils.toString(httpResponse.getEntity());
			JSONObject mycardJson = new JSONObject(strResult);
			if (mycardJson != null && !mycardJson.has("retcode")) {
				loadPayCallback(mycardJson.getInt("success"));
			}
		}
	}
	
	/**
	 * Registers a TWMGameCash instance as the global one so daGeDaPay, daGeDaLogout and the
	 * callback can fetch it with getGameCash().
	 */
	public void initDaGeDaPay(){
		TWMGameCash cash = new TWMGameCash(getSollaVoSDK().activity);
		TWMGameCash.setGameCash(cash);
		TWMGameCash.getGameCash().setStaging(false);
		Log.e("enter myCardVerifyTrade", "---------------------------");
	}
	
	/**
	 * Runs two steps on the UI thread. First it gets an order ID from MyCardPays.ashx. Then it
	 * posts the signed form from getAuthCode to MyCardAuthUrl, and when ReturnCode is 1 it opens
	 * the MyCardSDK payment screen with the returned AuthCode.
	 */
	public static void myCardPay(byte[] account, byte[] goodsName, float totlePrice,byte[] sign) {
    	getSollaVoSDK().UserAccount = new String(account);
    	getSollaVoSDK().GoodsName =new String(goodsName);
    	getSollaVoSDK().TotlePrice = totlePrice;
    	getSollaVoSDK().Signature =new String(sign);
		getSollaVoSDK().activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
			    Toast.makeText(getSollaVoSDK().activity, "獲取訂單中...", Toast.LENGTH_SHORT).show();
			    try{
			        String strURL = ReturnUrl();
        			strURL = strURL + "/MyCardPays.ashx?";
        			strURL = strURL + "accounts=";
        			strURL = strURL + getSollaVoSDK().UserAccount;
        			strURL = strURL +  "&salePrice=";
        			strURL = strURL + getSollaVoSDK().TotlePrice;
        			strURL = strURL +  "&bodys=";
        			strURL = strURL + getSollaVoSDK().GoodsName;
        			strURL = strURL + "&sign=";
        			strURL = strURL + getSollaVoSDK().Signature ;
        			Log.e("strMyCardPays url:", strURL);
        			HttpGet httpGet = new HttpGet(strURL);
        			DefaultHttpClient httpClient = new DefaultHttpClient();
        			HttpResponse httpRsp = httpClient.execute(httpGet);
        			Log.e("getStatusCode is", String.valueOf(httpRsp.getStatusLine().getStatusCode()));
        			if (httpRsp.getStatusLine().getStatusCode() == 200) 
        			{
        				String strResult = EntityUtils.toString(httpRsp.getEntity());
        				Log.d("http rsp =", strResult);
        				JSONObject json = new JSONObject(strResult);
        				// The code continues only when the response has no retcode key. Otherwise
        				// the request ends without a toast or callback.
        				if (json != null && !json.has("retcode")) 
        				{
        					getSollaVoSDK().orderNumber = json.getString("OrderID");		
        					String strAuthApi = MyCardAuthUrl;
        		        	HttpClient client = new DefaultHttpClient();
        		      		HttpPost httpPost = new HttpPost(strAuthApi);
        		      		// getAuthCode and its hash read orderNumber, so the order ID must be
        		      		// stored on the line above first.
        		      		List<NameValuePair> postData = getSollaVoSDK().getAuthCode();
        		      		UrlEncodedFormEntity uefEntity = new UrlEncodedFormEntity(postData, "UTF-8");
        		      		httpPost.setEntity(uefEntity);
        		      		HttpResponse responseAuth = client.execute(httpPost);
        		      		if(responseAuth.getStatusLine().getStatusCode() == 200){
        		      			String PayReceiveRsp = EntityUtils.toString(responseAuth.getEntity());
        		      			Log.d("http PayReceiveRsp =", PayReceiveRsp);
        		      			JSONObject json1 = new JSONObject(PayReceiveRsp);
        		      			// optInt gives 0 when ReturnCode is absent, so such responses take
        		      			// the else branch. There getString("ReturnMsg") can throw into the
        		      			// catch, which shows a toast.
        		      			if (json1 != null && json1.optInt("ReturnCode") == 1) 
        		      			{
        		      				String strAuthCode = json1.getString("AuthCode");
        		      				getSollaVoSDK().AuthCode = strAuthCode;
        		      				MyCardSDK mMyCardSDK = new MyCardSDK(getSollaVoSDK().activity);
        		      				mMyCardSDK.StartPayActivityForResult(getSollaVoSDK().SandBoxMode, strAuthCode);
        		      			}
        		      			else
        		      			{
        		      				Log.d("myCard_auth:",json1.getString("ReturnMsg"));
        		      			}
        		      		}
        				}
        			}
		        } catch (Exception e) {
		        	Log.e("PAY_GET", "异常："+e.getMessage());  
		        	Toast.makeText(getSollaVoSDK().activity, "异常："+e.getMessage(), Toast.LENGTH_SHORT).show();
        		}
			}
		});
		// Logs right after posting the runnable, before the network work has run.
		Log.e("enter myCardVerifyTrade", "---------------------------");
	}	
	
	/**
	 * Unlike the other paths, it sends no signature. After DGDPay.ashx returns an OrderID,
	 * TWMGameCash.pay starts with GoodsName and that order number, and the outcome arrives in
	 * callback.
	 */
	public static void daGeDaPay(byte[] account, byte[] goodsName, float totlePrice) {
    	getSollaVoSDK().UserAccount = new String(account);
    	getSollaVoSDK().GoodsName =new String(goodsName);
    	getSollaVoSDK().TotlePrice = totlePrice;
    	
		getSollaVoSDK().activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
			    Toast.makeText(getSollaVoSDK().activity, "獲取訂單中...", Toast.LENGTH_SHORT).show();
			    try{
			        String strURL = ReturnUrl();
        			strURL = strURL + "/DGDPay.ashx?";
        			strURL = strURL + "accounts=";
        			strURL = strURL + getSollaVoSDK().UserAccount;
        			strURL = strURL +  "&salePrice=";
        			strURL = strURL + getSollaVoSDK().TotlePrice;
        			strURL = strURL +  "&bodys=";
        			strURL = strURL + getSollaVoSDK().GoodsName;
        			HttpGet httpGet = new HttpGet(strURL);
        			DefaultHttpClient httpClient = new DefaultHttpClient();
        			HttpResponse httpRsp = httpClient.execute(httpGet);
        			Log.e("getStatusCode is", String.valueOf(httpRsp.getStatusLine().getStatusCode()));
        			if (httpRsp.getStatusLine().getStatusCode() == 200) 
        			{
        				String strResult = EntityUtils.toString(httpRsp.getEntity());
        				Log.d("http rsp =", strResult);
        				JSONObject json = new JSONObject(strResult);
        				if (json != null && !json.has("retcode")) 
        				{
        					getSollaVoSDK().orderNumber = json.getString("OrderID");		
		
		        			TWMGameCash cash = TWMGameCash.getGameCash();
		        			cash.pay(getSollaVoSDK().activity, getSollaVoSDK().GoodsName, getSollaVoSDK().orderNumber, callback);
        				}
        			}
		        } catch (Exception e) {
		        	Log.e("PAY_GET", "异常："+e.getMessage());  
		        	Toast.makeText(getSollaVoSDK().activity, "异常："+e.getMessage(), Toast.LENGTH_SHORT).show();
        		}
			}
		});
		Log.e("enter daGeDaPay", "---------------------------");
	}
	/**
	 * Shared by daGeDaPay and daGeDaLogout. Only PAY_SUCCESS triggers work: the result is
	 * confirmed with DGDResult.aspx, native code is notified, and an AppsFlyer purchase event is
	 * logged. CANCEL, NOTIFY_TRANS_NO and UNKNOWN are only logged.
	 */
	static TWMGameCash.GameCashCallback callback = new TWMGameCash.GameCashCallback() {
		@Override
		public void onComplete(BillItem billItem, Result result) {
			// 参照Result类别定义，处理各种交易状况
			if (result == Result.PAY_SUCCESS) {
				L.i(result.name() + " " + billItem.toString());
				try{
		        	String strURL = ReturnUrl();
        			strURL = strURL + "/DGDResult.aspx";
        			// Built by concatenation. With extraInfo "x" and transaction number "T9", the
        			// body is {"extraInfo":"x","orderId":"T9"}.
        			String strText = "{\"extraInfo\":";
        			strText += "\"";
        			strText += billItem.getExtraInfo();
        			strText += "\"";
        			strText += ",";
        			strText += "\"orderId\":";
        			strText += "\"";
        			strText += billItem.getTrans_no();
        			strText += "\"";
        			strText += "}";
        			Log.e("http strURL =", strText);
        			HttpClient httpClient = new DefaultHttpClient();
        			HttpPost post = new HttpPost(strURL);
        			post.setEntity(new StringEntity(strText, "UTF-8"));
        			HttpResponse httpResponse = httpClient.execute(post);
        			if (httpResponse.getStatusLine().getStatusCode() == 200) 
        			{
        				String strResult = EntityUtils.toString(httpResponse.getEntity());
        				Log.e("http PayReceiveRsp =", strResult);
        				JSONObject gstJson = new JSONObject(strResult);
        				// The code notifies native code and logs the event only when the server
        				// reply has no retcode key.
        				if (gstJson != null && !gstJson.has("retcode")) 
        				{
        					loadPayCallback(gstJson.getInt("success"));
        					Map<String, Object> eventValue = new HashMap<String, Object>();
        					// Revenue and user come from the shared fields set by the last
        					// daGeDaPay call, not from billItem.
        					eventValue.put("af_revenue", getSollaVoSDK().TotlePrice);
        					eventValue.put("af_content_type", "category_a");
        					eventValue.put("af_content_id", "1234567");
        					eventValue.put("af_customer_user_id", getSollaVoSDK().UserAccount);
        					eventValue.put("af_currency", "USD");
        					AppsFlyerLib.getInstance().trackEvent(getSollaVoSDK().activity.getBaseContext(), "af_purchase", eventValue);
        				}
        			}
		        } catch (Exception e) {
		    		Log.e("Verify","异常："+e.getMessage());   
		    		Toast.makeText(getSollaVoSDK().activity, "异常："+e.getMessage(), Toast.LENGTH_SHORT).show();
        		}
			} else if (result == Result.CANCEL) {
				L.i(result.name() + " " + billItem.toString());
			} else if (result == Result.NOTIFY_TRANS_NO) {
				L.i(result.name() + " " + billItem.toString());
			} else if (result == Result.UNKNOWN) {
				L.i(result.name() + " " + billItem.toString());
			} else if (result == Result.LOGOUT_SUCCESS) {

			}
		}
		@Override
		public void onError(String errCode, String error_description) {
			// Errors are only logged; native code is not notified.
			L.e(errCode + " " + error_description);
		}
	};
	
	/**
	 * Reuses callback, so a successful logout reaches the empty LOGOUT_SUCCESS branch.
	 */
	public static void daGeDaLogout() {
		TWMGameCash.getGameCash().logout(getSollaVoSDK().activity, callback);
		Log.e("enter daGeDaLogout", "---------------------------");
	}	
	
	public static void friDayPay(byte[] account, byte[] goodsName, float totlePrice) {
		Log.e("enter friDayPay", "---------------------------");
	}
		 	
	public void friDayVerify(String strVerify) throws ClientProtocolException, IOException, JSONException {
		Log.e("enter friDayVerify", "---------------------------");
	}		
	
	/**
	 * Builds the form for the MyCard auth request from the shared fields, so orderNumber,
	 * UserAccount, GoodsName, TotlePrice and Signature must already be set. getHashKey
	 * concatenates these same values in the same order, leaving out PaymentType and ItemCode.
	 */
	private List<NameValuePair> getAuthCode() {
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		String strFacServiceId = getSollaVoSDK().FacId;
		postData.add(new BasicNameValuePair("FacServiceId", strFacServiceId));
		String strFacTradeSeq = getSollaVoSDK().orderNumber;
		postData.add(new BasicNameValuePair("FacTradeSeq", strFacTradeSeq));
		String strTradeType = "1";
		postData.add(new BasicNameValuePair("TradeType", strTradeType));
		String strServerId = "taiwan";
		postData.add(new BasicNameValuePair("ServerId", strServerId));
		String strCustomerId = getSollaVoSDK().UserAccount;
		postData.add(new BasicNameValuePair("CustomerId", strCustomerId));
		String strPaymentType = "";
		postData.add(new BasicNameValuePair("PaymentType", strPaymentType));
		String strItemCode = "";
		postData.add(new BasicNameValuePair("ItemCode", strItemCode));
		String strProductName = getSollaVoSDK().GoodsName;
		postData.add(new BasicNameValuePair("ProductName", strProductName));
		String strAmount = String.valueOf(getSollaVoSDK().TotlePrice);
		postData.add(new BasicNameValuePair("Amount", strAmount));
		String strCurrency = "TWD";
		postData.add(new BasicNameValuePair("Currency", strCurrency));
		String strSandBoxMode = String.valueOf(getSollaVoSDK().SandBoxMode);
		postData.add(new BasicNameValuePair("SandBoxMode", strSandBoxMode));
		String Hash = getHashKey();
		postData.add(new BasicNameValuePair("Hash", Hash));
		return postData;
	}

	/**
	 * Joins FacId, order number, "1", "taiwan", account, goods name, price, "TWD" and the sandbox
	 * flag, then appends Signature as the key and hashes the result. Example tail: ...30.0TWDfalse
	 * followed by the key.
	 */
	private String getHashKey() {
		String SecurityKey = Signature;
		String strPreHash = getSollaVoSDK().FacId;
		strPreHash += orderNumber;
		strPreHash += "1"; // trade type
		strPreHash += "taiwan";
		strPreHash += UserAccount;
		strPreHash += GoodsName;
		strPreHash += TotlePrice;
		strPreHash += "TWD";
		strPreHash += getSollaVoSDK().SandBoxMode;
		strPreHash += SecurityKey;
		String strResult = Encrypt(strPreHash).toLowerCase();
		return strResult;
	}

	/**
	 * Hashes the platform-default-charset bytes with SHA-256 and returns 64 hex characters. It
	 * returns null if the algorithm is unavailable.
	 */
	private String Encrypt(String strSrc) {
		byte[] bt = strSrc.getBytes();
		MessageDigest md;
		String strDes = null;
		try {
			md = MessageDigest.getInstance("SHA-256");
			md.update(bt);
			strDes = bytes2Hex(md.digest());
		} catch (NoSuchAlgorithmException e) {
			return strDes;
		}

		if (strDes != null) {
			Log.e("Encrypt", strDes);
		} else {
			Log.e("Encrypt", "NULL");
		}
		return strDes;
	}

	/**
	 * The & 0xFF maps a signed byte to the range 0 to 255, so -1 becomes "ff". Single-digit
	 * results get a leading zero, so 10 becomes "0a" and every byte gives exactly two characters.
	 */
	private String bytes2Hex(byte[] bts) {
		String des = "";
		String tmp = null;
		for (int i = 0; i < bts.length; i++) {
			tmp = (Integer.toHexString(bts[i] & 0xFF));
			if (tmp.length() == 1) {
				des += "0";
			}
			des += tmp;
		}
		return des;
	}
	
    /**
     * Returns the first signing certificate as a hex character string, or null if the package
     * lookup fails.
     */
    public static String getAPKSign()
    {
    	String strSign;
        try
        {
        	 PackageInfo pkInfo =  getSollaVoSDK().activity.getPackageManager().getPackageInfo(
        			 getSollaVoSDK().activity.getPackageName(),
            PackageManager.GET_SIGNATURES);
            strSign = pkInfo.signatures[0].toCharsString();
        }
        catch(Exception ex)
        {
           strSign = null;
           ex.printStackTrace();
        }          
        return strSign;
    }
    
    public static String getDiskCacheDir(Context context) {
        String cachePath;
        // Uses the external cache when external storage is mounted or is built-in, and the
        // internal cache directory otherwise.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return cachePath;
    }

    /**
     * Copies an asset into the cache directory under its base name and returns the new path, so
     * "fonts/a.ttf" becomes "<cache>/a.ttf". On any IOException it returns the original asset
     * name.
     */
    public static String saveFileFromAssetsToCache(final String strFileName){
    	String strRet = strFileName;
    	try { 
    	   Context context = getSollaVoSDK().activity.getApplicationContext();
    	   File tempFile = new File(strFileName);
    	   strRet = getDiskCacheDir(context) + "/" + tempFile.getName() ;
    	   try (InputStream is = context.getAssets().open(strFileName)) { 
    	   File file = new File(strRet); 
    	   // createNewFile only returns false for an existing file. FileOutputStream then
    	   // truncates it, so a file left from an earlier copy is overwritten.
    	   file.createNewFile(); 
    	   try (FileOutputStream fos = new FileOutputStream(file)) { 
    	   byte[] temp = new byte[1024]; 
    	   int i = 0; 
    	   // read returns -1 at end of stream, and the loop stops then. Each pass writes only the
    	   // i bytes actually read into the 1024-byte buffer.
    	   while ((i = is.read(temp)) > 0) { 
    	   fos.write(temp, 0, i); 
    	   } 
    	   } 
    	   } 
    	  } catch (IOException e) { 
    	   e.printStackTrace(); 
    	   strRet = strFileName;
    	  } 
    	return strRet;
    }
}
