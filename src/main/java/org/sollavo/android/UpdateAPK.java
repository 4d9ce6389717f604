/*
 * Downloads a URL to a local path on its own thread while a progress dialog that cannot be
 * cancelled shows the percentage. Back on the UI thread, it dismisses the dialog and either passes
 * the path to SollaVoSDK.installApk or shows a toast. showDownloadDialog must start the work,
 * since it creates the dialog that download updates and dismisses.
 */
package org.sollavo.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Downloads a new APK into a file while a dialog shows the progress, then installs it.
 */
public class UpdateAPK {
	private Activity activity;
	private String path;
	private String url;
	private ProgressDialog dialog;

	public UpdateAPK(Activity activity, String path, String url) {
		this.activity = activity;
		this.path = path;
		this.url = url;
	}

	public void showDownloadDialog() {
		dialog = new ProgressDialog(activity);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMessage(url);
		dialog.setCancelable(false);
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				download();
			}
		}).start();
	}

	private void download() {
		boolean bOk = false;
		try {
			HttpResponse httpRsp = new DefaultHttpClient().execute(new HttpGet(url));
			HttpEntity entity = httpRsp.getEntity();
			if (httpRsp.getStatusLine().getStatusCode() == 200) {
				final long nTotal = entity.getContentLength();
				InputStream is = entity.getContent();
				FileOutputStream fos = new FileOutputStream(path);
				byte[] temp = new byte[4096];
				long nDone = 0;
				int i;
				while ((i = is.read(temp)) > 0) {
					fos.write(temp, 0, i);
					nDone += i;
					// If the first read fills the 4096-byte buffer of a 10000-byte body,
					// 4096*100/10000 gives 40. An unknown length of -1 keeps the bar at 0.
					final int nProgress = nTotal > 0 ? (int) (nDone * 100 / nTotal) : 0;
					activity.runOnUiThread(new Runnable() {
						public void run() {
							dialog.setProgress(nProgress);
						}
					});
				}
				fos.close();
				is.close();
				// The download counts as done when every announced byte arrived, or when the
				// length was unknown (negative). A non-200 status or an exception leaves bOk
				// false.
				bOk = nTotal < 0 || nDone == nTotal;
			}
		} catch (Exception e) {
			Log.e("UpdateAPK", "异常：" + e.getMessage());
		}
		// The value is copied to a final local so the UI-thread Runnable can read it.
		final boolean bDone = bOk;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				dialog.dismiss();
				if (bDone) {
					SollaVoSDK.installApk(path.getBytes());
				} else {
					Toast.makeText(activity, "下載失敗", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
