/*
 * Shows the installed version or the pending new version from EnvironmentHelper.NewVersion,
 * downloads its APK on request and hands the file to the package installer. The download runs on a
 * worker thread that reports to the UI-thread handler with message codes: 1 for progress, 2 for
 * cancelled, 3 for finished and -1 for an error. The flags isDestory (stop requested or screen
 * gone), isStop (no download running) and isForce (forced update) are shared between the click
 * handlers, the thread and the handler. In a forced update the Back key and the Cancel button
 * cannot leave or stop a running download.
 */
package com.dordevik.myLawyers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dordevik.activity.MyTitlebar;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.EnvironmentHelper;
import com.dordevik.helper.FileHelper;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateActivity extends Activity implements View.OnClickListener {
	/**
	 * Set true in initView and false in onDestroy, so it is true while an instance of this screen
	 * exists.
	 */
	public static boolean isRun = false; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_update);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isRun = false;
		// Makes a running download loop stop at its next chunk and turns a later install call into
		// a no-op.
		isDestory = true; 
	}

	private MyTitlebar titlebar;
	private LinearLayout llDebug;

	void initView() {
		isRun = true;
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		txtVersion = (TextView) findViewById(R.id.txtVersion);
		txtContent = (TextView) findViewById(R.id.txtContent);
		llProgress = (LinearLayout) findViewById(R.id.llProgress);
		btnOK = (Button) findViewById(R.id.btnOK);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnOK.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		titlebar = (MyTitlebar) findViewById(R.id.titlebar);
		// A message passed by AppHelper marks a forced update: the back arrow is hidden, an info
		// line is shown, and onKeyDown and onClick block leaving or cancelling.
		if (AppHelper.getMessage(this) != null) {
			isForce = true;
			titlebar.setShowBack(false);
			findViewById(R.id.txtInfo).setVisibility(View.VISIBLE);
		}

		if (EnvironmentHelper.NewVersion == null) {
			// The version is shown as the name plus "." plus the number, so name "1.2" with
			// Version 5 reads "1.2.5".
			txtVersion.setText(EnvironmentHelper.VersionName + "." + String.valueOf(EnvironmentHelper.Version));
			txtContent.setText("您的 APP 已经是最新版本了");
			btnOK.setVisibility(View.GONE);
		} else {
			txtVersion.setText(EnvironmentHelper.NewVersion.Name + "." + String.valueOf(EnvironmentHelper.NewVersion.VerValue));
			txtContent.setText(EnvironmentHelper.NewVersion.Content);
			btnOK.setVisibility(View.VISIBLE);
			updateUrl = EnvironmentHelper.NewVersion.UpdateUrl;
			// The local file mirrors the server-relative updateUrl under the APK folder; the
			// directory part up to the last '/' is created so RandomAccessFile can open the file
			// later.
			localUrl = EnvironmentHelper.getPath() + EnvironmentHelper.getApkPath() + updateUrl;
			FileHelper.createDirectory(localUrl.substring(0, localUrl.lastIndexOf('/')));
		}

		llDebug = (LinearLayout) findViewById(R.id.llDebug);
		llDebug.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				AppHelper.startActivity(UpdateActivity.this, DebugModeActivity.class);
				// Returning false leaves the long click unconsumed.
				return false;
			}
		});
	}

	private ProgressBar progressBar;
	private TextView txtVersion;
	private TextView txtContent;
	private LinearLayout llProgress;
	private Button btnOK, btnCancel;

	/**
	 * Both stay empty when there is no new version, and then btnOK is hidden so download is not
	 * started from the UI.
	 */
	private String updateUrl = "", localUrl = "";
	/**
	 * isStop is true whenever no download thread is active, and Cancel relies on it to decide
	 * between resetting the UI and requesting a stop.
	 */
	private boolean 
		isDestory = false, 
		isStop = true;
	private boolean isForce = false;

	void install() {
		// Completion is still posted after a cancel, so this guard keeps a cancelled or destroyed
		// screen from launching the installer.
		if (isDestory)
			return;
		btnCancel.setEnabled(false);
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("android.intent.action.VIEW");
		Uri uri = Uri.fromFile(new File(localUrl));
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);
		// This screen closes once the installer has been started.
		finish();
	}

	void download() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// onOK sets the same value first, so a Cancel tap made before this thread starts
				// already sees a download in progress.
				isStop = false;
				RandomAccessFile threadFile = null;
				InputStream inStream = null;

				try {
					HttpGet httpGet = new HttpGet(EnvironmentHelper.getServerResUrl() + updateUrl);
					HttpClient client = new DefaultHttpClient();
					// The connection timeout is 5 seconds and the socket read timeout is 30
					// seconds.
					client.getParams().setIntParameter("http.connection.timeout", 5000);
					client.getParams().setIntParameter("http.socket.timeout", 30000);
					HttpResponse httpResponse = client.execute(httpGet);
					int code = httpResponse.getStatusLine().getStatusCode();
					// A non-200 status is reported as an error that includes the code, and the
					// thread returns before anything is opened.
					if (code != 200) {
						Message msg = new Message();
						msg.what = -1;
						msg.getData().putString("error", "下载文件失败" + httpResponse.getStatusLine().getStatusCode());
						handler.sendMessage(msg);
						return;
					}
					int start = 0;
					long readCount = 0;
					byte[] buffer = new byte[8192];
					// HttpEntity returns a negative length when the server sends none, and that
					// value becomes the progress bar maximum.
					long size = httpResponse.getEntity().getContentLength();

					inStream = httpResponse.getEntity().getContent();
					// The first progress message sends 0 read bytes, so the bar resets before any
					// data arrives.
					Message msg = new Message();
					msg.what = 1;
					msg.getData().putLong("readCount", readCount);
					msg.getData().putLong("size", size);
					handler.sendMessage(msg);

					// Mode "rwd" writes the file content to storage on each write, and the seek to
					// 0 makes the download start at the beginning of the file.
					threadFile = new RandomAccessFile(localUrl, "rwd");
					threadFile.seek(start);
					int len = 0;
					while ((len = inStream.read(buffer, 0, buffer.length)) != -1) {
						// The stop request is checked once per 8192-byte chunk; after the break
						// the thread still closes both streams and posts code 3, which install
						// then ignores because isDestory is set.
						if (isDestory) {
							msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
							break;
						}
						threadFile.write(buffer, 0, len);
						readCount += len;
						// Progress is posted after every chunk; reads of 8192, 8192 and 3616 bytes
						// give readCount 20000, matching a size of 20000.
						msg = new Message();
						msg.what = 1;
						msg.getData().putLong("readCount", readCount);
						msg.getData().putLong("size", size);
						handler.sendMessage(msg);
					}
					inStream.close();
					threadFile.close();
					// isStop is set before code 3 is posted, so Cancel no longer treats the
					// download as running once the installer step is queued.
					isStop = true;
					msg = new Message();
					msg.what = 3;
					handler.sendMessage(msg);
				} catch (Exception ex) {
					Message msg = new Message();
					msg.what = -1;
					msg.getData().putString("error", ex.toString());
					handler.sendMessage(msg);
				} finally {
					try {
						if (threadFile != null)
							threadFile.close();
						if (inStream != null)
							inStream.close();
					} catch (Exception ex) {
					}
				}
			}
		}).start();
	}

	void onOK() {
		// Clearing isDestory lets a download that was cancelled earlier be started again.
		isStop = false;
		isDestory = false;
		btnCancel.setEnabled(true);
		btnOK.setVisibility(View.GONE);
		llProgress.setVisibility(View.VISIBLE);
		download();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOK:
			onOK();
			break;
		case R.id.btnCancel:
			// When idle, Cancel puts the OK button back; when running and not forced, it asks the
			// thread to stop and disables itself until the handler resets the UI.
			if (isStop) {
				btnOK.setVisibility(View.VISIBLE);
				llProgress.setVisibility(View.GONE);
			} else if (!isForce) {
				isDestory = true;
				btnCancel.setEnabled(false);
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Returning true consumes Back during a forced update; every other key, and Back when
			// not forced, gets the default handling.
			if (isForce)
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The handler is created with the activity on the main thread, so handleMessage touches views
	 * on that thread while the worker thread only posts messages.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				long len = msg.getData().getLong("readCount");
				long total = msg.getData().getLong("size");
				// The long counts are cast to int because ProgressBar takes int progress and max
				// values.
				progressBar.setProgress((int) len);
				progressBar.setMax((int) total);
				break;
			case 2:
				btnOK.setVisibility(View.VISIBLE);
				llProgress.setVisibility(View.GONE);
				isStop = true;
				break;
			case 3:
				install();
				break;
			case -1:
				// An error only marks the download as stopped; the progress area stays visible
				// until the user taps Cancel, which then restores the OK button.
				isStop = true;
				AppHelper.handleError(msg.getData().getString("error"));
				break;
			}
		}
	};
}
