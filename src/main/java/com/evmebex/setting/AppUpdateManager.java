/*
 * Checks a server for a newer build of the app and, if the user agrees, downloads the APK and
 * passes it to the system installer. checkUpdate sends a GET, compares the returned version_code
 * with SettingActivity.getVersionCode and calls showNoticeDialog. That dialog's positive button
 * calls showDownloadDialog, which shows a non-cancellable progress dialog, saves the response to a
 * file and, on success, calls installApk. The progress widgets and downloadDialog are set by
 * showDownloadDialog and used by the download callbacks, so they serve one download at a time.
 * Both requests share one AsyncHttpClient, which is what lets the cancel button reach the
 * download.
 */
package com.evmebex.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evmebex.R;
import com.evmebex.common.util.L;
import com.evmebex.common.util.T;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;

import org.json.JSONObject;

/**
 * 检查新版本，下载并安装APK
 */
public class AppUpdateManager {
	private String check_url = "https://www.app.example/index.php?m=App&c=AppUpdate&a=check_version&terminal=android";
	private Context mContext;
	private AsyncHttpClient client = new AsyncHttpClient();
	private ProgressBar update_progress;
	private TextView BeingUpdated;
	private Dialog downloadDialog;

	public AppUpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * 检查更新
	 * @param checkType 0：手动检查，已是最新版本或无法连接时提示用户；其他：有新版本时才提示
	 */
	public void checkUpdate(final int checkType) {
		// The reply must be JSON holding numbers and data. data is itself a JSON string holding
		// version_code, version_name, content and url.
		client.get(check_url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				L.e("检查更新client:执行了onSuccess，执行网址：" + check_url);
				try {
					JSONObject result = new JSONObject(new String(responseBody, "utf-8"));
					// If numbers is 0 or less, there is no update record and the code falls
					// through to the notice for a manual check. For example, a server version_code
					// of 12 against an installed 11 shows the dialog and returns, while 11 against
					// 11 falls through.
					if (result.getInt("numbers") > 0) {
						JSONObject data = new JSONObject(result.getString("data"));
						// 服务器的版本号大于当前安装的版本号时提示更新
						if (data.getInt("version_code") > SettingActivity.getVersionCode(mContext)) {
							showNoticeDialog(data.getString("version_name"), data.getString("content"),
									data.getString("url"));
							return;
						}
					}
					// Automatic checks (checkType != 0) stay silent when the app is already
					// current.
					if (checkType == 0) {
						T.showLong(mContext, "当前已是最新版本");
					}
				} catch (Exception e) {
					// Malformed JSON or a missing key ends here and shows nothing, even for a
					// manual check.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				L.e("检查更新数据请求失败");
				// Network failures are reported to the user only for manual checks.
				if (checkType == 0) {
					T.showLong(mContext, "无法连接服务器，请检查网络");
				}
			}
		});
	}

	// 提示有新版本
	private void showNoticeDialog(String versionName, String content, final String apkUrl) {
		new AlertDialog.Builder(mContext).setTitle("发现新版本" + versionName).setMessage(content)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showDownloadDialog(apkUrl);
					}
				}).setNegativeButton("以后再说", null).create().show();
	}

	// 显示下载进度并下载APK
	private void showDownloadDialog(String apkUrl) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.update_progress, null);
		update_progress = (ProgressBar) view.findViewById(R.id.update_progress);
		BeingUpdated = (TextView) view.findViewById(R.id.BeingUpdated);
		downloadDialog = new AlertDialog.Builder(mContext).setTitle("正在更新").setView(view)
				.setNegativeButton("取消更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cancels requests sent with mContext, which the download get below
						// passes, so this stops the APK transfer.
						client.cancelRequests(mContext, true);
					}
				}).create();
		// Back presses and outside taps cannot close the dialog; only the cancel button or the end
		// of the download does.
		downloadDialog.setCancelable(false);
		downloadDialog.show();
		// The file name is fixed in the app's external files directory, so each download
		// overwrites the previous one.
		File apkFile = new File(mContext.getExternalFilesDir(null), "evmebex.apk");
		client.get(mContext, apkUrl, new FileAsyncHttpResponseHandler(apkFile) {
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				// totalSize is 0 or less when the length is unknown, and then the bar is left
				// unchanged. The product is computed as a long, so for example 512,000 of
				// 2,048,000 bytes gives 25%.
				if (totalSize > 0) {
					int progress = (int) (bytesWritten * 100 / totalSize);
					update_progress.setProgress(progress);
					BeingUpdated.setText("正在更新：" + progress + "%");
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				downloadDialog.dismiss();
				installApk(file);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				downloadDialog.dismiss();
				T.showLong(mContext, "下载失败，请稍后再试");
			}
		});
	}

	// 交给系统安装程序
	private void installApk(File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// NEW_TASK is needed because mContext may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
