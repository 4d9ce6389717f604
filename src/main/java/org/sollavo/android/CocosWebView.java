/*
 * Shows a web page over a Cocos2d-x activity. init stores the activity, and displayWebView builds
 * a WebView inside a shared RelativeLayout laid over the activity content, then loads the URL. It
 * also overlays a back button and a loading image with a spinner, which are removed when the page
 * finishes or fails. Every view change is posted to the UI thread, and the back button hides the
 * page and queues the native checkIsExitSlotGame call on the GL thread. The views live in static
 * fields across calls, so init must run before any other method, and closeWebView tears down the
 * page and button.
 */
package org.sollavo.android;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class CocosWebView
{
	/**
	 * Log tag shared by every log call in this class.
	 */
	static String tag = "cocos2d-x debug info";
	static WebView m_webView = null;
	static Button closeButton = null;
	static int running=0;
	static Activity m_activity = null;
	static Context context = null;
	public CocosWebView()
	{

	}

	/**
	 * Must be called with an Activity before any display call; the cast throws ClassCastException
	 * for any other Context.
	 */
	public static void init(Context aContext)
	{
		context = aContext;
		m_activity = (Activity)aContext;
	}
	
	/**
	 * Creates the overlay layout on first use and adds it to the activity's content on top of the
	 * existing views; later calls return the same layout. Touches views, so it belongs on the UI
	 * thread.
	 */
	static RelativeLayout getWebLayout()
	{
	   if( null == m_webLayout )
           {
              m_webLayout = new RelativeLayout(m_activity);
              m_activity.addContentView(m_webLayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
           }
           return m_webLayout;
	}

	public static void displayWebView(final String gameURL)
	{
		// This check only logs and does not return, so init must already have run.
		if( null == m_activity )
			Log.e(tag, "showWebView m_activity is null.");
		else
			Log.e(tag, "showWebView m_activity is ok.");
		
		m_activity.runOnUiThread(new Runnable() {
			public void run() {				
				// A WebView is built only on the first call or after closeWebView; otherwise the
				// existing one is reused and just loads the new URL.
				if( null == m_webView )
				{
					m_webView = new WebView(m_activity);
					// GBK is used for pages that do not declare their own encoding.
					m_webView.getSettings().setDefaultTextEncodingName("GBK");
					m_webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
					getWebLayout().addView(m_webView);
				}
				Log.i(tag, "gameURL = " + gameURL);
				m_webView.loadUrl(gameURL);
				// The cast holds because the WebView was added to a RelativeLayout, which gives
				// its children RelativeLayout.LayoutParams.
				RelativeLayout.LayoutParams webViewParams = (RelativeLayout.LayoutParams) m_webView.getLayoutParams(); //取控件mWebView当前的布局参数
		        webViewParams.leftMargin=0;
		        webViewParams.topMargin=0;
		        // Sized to the window's current root view in pixels so the page fills the screen.
		        webViewParams.width = m_activity.getWindow().getDecorView().getRootView().getWidth();
		        webViewParams.height= m_activity.getWindow().getDecorView().getRootView().getHeight();
		 
		        m_webView.setLayoutParams(webViewParams);
				
				m_webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
				m_webView.getSettings().setAppCacheEnabled(false);
				m_webView.getSettings().setUseWideViewPort(true);
				m_webView.getSettings().setLoadWithOverviewMode(true);
				m_webView.getSettings().setJavaScriptEnabled(true);
				m_webView.getSettings().setDomStorageEnabled(true);
				m_webView.requestFocus();
				// Returning false from shouldOverrideUrlLoading keeps link navigation inside this
				// WebView. Both the finish and the error callbacks drop the loading layer, so it
				// never stays up after a failed load.
				m_webView.setWebViewClient(new WebViewClient(){
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						Log.i(tag,"shouldOverrideUrlLoading");
						Log.i(tag, "gameURL = " + gameURL);
						return false;
					}
					
					@Override
					public void onPageFinished(WebView view, String url) {
		                Log.i(tag,"onPageFinished");
		                Log.i(tag, "gameURL = " + url);
		                removeLoadLayer();
		            }
					
					@Override
		            public void onReceivedError(WebView view, int errorCode,
		                    String description, String failingUrl) {
		                Log.i(tag,"onReceivedError");
						Log.e(tag,"errorCode = " + errorCode);
						Log.e(tag,"description = " + description);
						Log.e(tag,"failingUrl = " + failingUrl);
						removeLoadLayer();
		            }
				});
		        // Each call replaces the previous call's button, so closeButton is the only one.
		        if( null != closeButton )
		        	getWebLayout().removeView(closeButton);
		        closeButton = new Button(context);
		        Drawable d = null;
		        // Asset path relative to the assets folder; on IOException d stays null and the
		        // button has no background image.
		        String path = "Common/btn_back_normal.png";
				try {
				    AssetManager asset = m_activity.getResources().getAssets();
				         InputStream in = asset.open( path);
				         d = Drawable.createFromStream(in, null);
				         in.close();
				} catch (IOException e) {
				     e.printStackTrace();
				}
				closeButton.setBackgroundDrawable(d);
		        LinearLayout.LayoutParams layout=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT , LinearLayout.LayoutParams.WRAP_CONTENT);	
		        closeButton.setLayoutParams(layout);
		        // Added after the WebView so it draws above it; with no positioning rule it sits
		        // at the layout's top-left.
		        getWebLayout().addView(closeButton);
				
				// Added last, so the loading image and spinner cover both the page and the button
				// until a page callback removes them.
				createLoadLayer();
		        
		        closeButton.setOnClickListener(new Button.OnClickListener() {  
		            @Override
		            public void onClick(View v) {  
		            	// The WebView is only hidden here, not destroyed, so its fields remain
		            	// set.
		            	m_webView.setVisibility(View.GONE);
				     	// The native call is queued on the GL render thread rather than run on the
				     	// UI thread.
				     	Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
							@Override
							public void run() {
								checkIsExitSlotGame();
						    }	
						});	
		            }
		        });
			}			
		});
	}	
	/**
	 * Makes a hidden WebView visible again; m_webView must not be null when the runnable runs.
	 */
	private static void showWebView()
	{
		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				m_webView.setVisibility(View.VISIBLE);				
			}
		});
	}	
	/**
	 * Removes and destroys the WebView and button, then nulls them so the next displayWebView
	 * builds fresh ones.
	 */
	private static void closeWebView()
	{		
		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				if( null != m_webView )
				{
					getWebLayout().removeView(m_webView);
					m_webView.clearHistory();
					m_webView.destroy();
					m_webView.destroyDrawingCache();
					m_webView = null;
				}
				if( null != closeButton )
				{
					getWebLayout().removeView(closeButton);
					closeButton.destroyDrawingCache();
					closeButton = null;
				}
			}
		});
	}	
	private static ImageView imgView = null;
	/**
	 * Runs on the UI thread from displayWebView's runnable.
	 */
	static void createLoadLayer()
	{
		// A previous call's image and spinner are removed before they are replaced.
		removeLoadLayer();
		imgView = new ImageView(m_activity);
		Drawable d = null;
		String path = "Common/SlotGameLocal/loading.png";
		try {
		    AssetManager asset = m_activity.getResources().getAssets();
		     InputStream in = asset.open( path);
		     d = Drawable.createFromStream(in, null);
		     in.close();
		} catch (IOException e) {
		     e.printStackTrace();
		}
        // If the asset failed to load, d is null and only the spinner is visible.
        imgView.setBackgroundDrawable(d);
        // Fill-parent size so the image covers the whole overlay.
        imgView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
        getWebLayout().addView(imgView);
        createProgressBar();
	}
	/**
	 * Skips any view that is already null, so it can run from both page callbacks and from
	 * createLoadLayer.
	 */
	static void removeLoadLayer()
	{
        if( null != imgView )
        {
	        getWebLayout().removeView(imgView);
	        imgView.destroyDrawingCache();
            imgView = null;
        }
        removeProgressBar();
	}
	private static ProgressBar progressBar = null;
	private static void createProgressBar()
	{
		// Small spinner style; the CENTER_IN_PARENT rule below centres it in the overlay.
		progressBar = new ProgressBar(m_activity,null,android.R.attr.progressBarStyleSmall);
		RelativeLayout.LayoutParams progressBarLayoutParams = new
		RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
		RelativeLayout.LayoutParams.WRAP_CONTENT); 
		progressBarLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,
		RelativeLayout.TRUE);
		progressBar.setLayoutParams(progressBarLayoutParams);
		getWebLayout().addView(progressBar);
	}
	private static void removeProgressBar()
	{
		if( null != progressBar )
		{
			getWebLayout().removeView(progressBar);
			progressBar.destroyDrawingCache();
			progressBar = null;
		}
	}
	private static RelativeLayout m_webLayout = null;
	private static CocosWebView m_instance = null;
	
	
	/**
	 * Declared native; invoked from the back button's handler on the GL thread.
	 */
	public static native void checkIsExitSlotGame();
	/**
	 * Needs a WebView already built by displayWebView, since it loads straight into m_webView.
	 */
	public void updateURL(final String url)
	{
		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				m_webView.loadUrl(url);			
			}
		});
	}
	public static Cocos2dxActivity sActivity = null;
}
