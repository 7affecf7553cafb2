/*
 * Turns a long press on a WebView image into an offer to save it. initListener hit-tests the
 * pressed view and, for an image, stores its URL in a static field and shows a confirm dialog.
 * Confirming starts SaveImage, which downloads that URL into the external Download folder under a
 * timestamp name, asks the media scanner to index it and toasts the outcome. Because the context,
 * activity and URL are static, a later long press replaces the values an earlier task has yet to
 * read.
 */
package com.evmebex.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;

import com.evmebex.common.util.L;
import com.evmebex.common.util.T;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

/**<strong>类、接口功能描述：</strong> <br>
 * WebView长按保存图片
 *
 */
public class LongClickSaveImage {
	private static Context mContext;
	private static Activity mActivity;
	private static String saveImgUrl = "";

	/**
	 * Returns false only when there is no hit-test result; every other long press is consumed.
	 */
	public static boolean initListener(Context context, View view) {
		mContext = context;
		mActivity = (Activity) mContext;
		L.e("监控到你长按webview");
		WebView.HitTestResult result = ((WebView) view).getHitTestResult();
		if (null == result)
			return false;
		int type = result.getType();
		L.e("长按webview" + type);
		// IMAGE_TYPE is a plain image and SRC_IMAGE_ANCHOR_TYPE an image inside a link; getExtra
		// gives the image URL for both.
		if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
			L.e("监控到你长按webview的图片类型");
			// 获取图片地址
			saveImgUrl = result.getExtra();
			// 弹出保存图片的对话框
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("提示");
			builder.setMessage("保存该图片到手机");
			builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// 执行下载任务
					SaveImage task = new SaveImage();
					task.execute();
				}
			});
			builder.setNegativeButton("取消", null);
			AlertDialog dialog = builder.create();
			dialog.show();
			return true;
		}
		return true;
	}

	private static class SaveImage extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String result;
			try {
				String sdcard = Environment.getExternalStorageDirectory().toString();
				File file = new File(sdcard + "/Download");
				if (!file.exists()) {
					file.mkdirs();
				}
				String ext_img = "";// 文件扩展名
				// 获取图片的扩展名
				int idx = saveImgUrl.lastIndexOf(".");
				if (idx > saveImgUrl.lastIndexOf("/"))
					ext_img = saveImgUrl.substring(idx);
				// 处理带问号参数的文件扩展名
				if (ext_img.indexOf("?") != -1) {
					// Strips a query from the extension, for example ".png?time=123" becomes
					// ".png=" after the digit, "?" and "time" removals and then ".png" once "=" is
					// removed.
					ext_img = ext_img.replaceAll("\\d", "");
					ext_img = ext_img.replace("x", "");
					ext_img = ext_img.replace("?", "");
					ext_img = ext_img.replace("time", "");
					ext_img = ext_img.replace("=", "");
				}
				// 以当前时间重新命名文件
				File file2 = new File(sdcard + "/Download/" + new Date().getTime() + ext_img);
				InputStream inputStream = null;
				URL url = new URL(saveImgUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(20000);
				// On any response other than 200 the stream stays null, so the read below throws
				// and the catch reports the failure.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					inputStream = conn.getInputStream();
				}
				byte[] buffer = new byte[1024 * 4];
				int len = 0;
				FileOutputStream outStream = new FileOutputStream(file2);
				while ((len = inputStream.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
				}
				outStream.close();
				inputStream.close();
				conn.disconnect();
				//吐司保存成功的名称
				result = "图片已保存至：" + file2.getAbsolutePath();
				// 最后通知图库更新（Scan file to update Gallery）
				Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
				Uri localUri = Uri.fromFile(file2);
				localIntent.setData(localUri);
				mActivity.sendBroadcast(localIntent);
			} catch (Exception e) {
				// Any network or file error becomes a failure message instead of ending the task.
				result = "保存失败！" + e.getLocalizedMessage();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread, so showing the toast here is allowed.
			T.showLong(mContext, result);
		}
	}

}
