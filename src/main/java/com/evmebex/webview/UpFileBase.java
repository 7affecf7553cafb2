/*
 * Carries out the file-upload steps for a WebView chooser. selectImage prepares a fixed temporary
 * path, evmebex/temp/compress.png under external storage, and deletes any old file there.
 * startActivity_ForResult opens the gallery picker. upfileOnActivityResult resolves the picked Uri
 * to a file path, compresses the file to the temporary path with the source's extension through
 * UpFileUtils, and passes the resulting file Uri to the callback that matches the request code.
 * The constructor casts its context to Activity.
 */
package com.evmebex.webview;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.ValueCallback;

import java.io.File;

/**<strong>类、接口功能描述：</strong> <br>
 *分装WebView中选中文件进行压缩和上传的方法
 */
public class UpFileBase {
	private Activity mActivity;
	public UpFileBase(Context context) {
		this.mActivity = (Activity) context;
	}
	public void upfileOnActivityResult(int requestCode, int resultCode, Intent data, String compressPath,
			ValueCallback<Uri> mUploadMessage, ValueCallback<Uri[]> mUploadCallbackAboveL) {
		Uri[] getUri;
		switch (requestCode) {
		// Legacy callback; it receives null when nothing was picked or compression failed.
		case 1:
			Uri getUri1 = afterChosePic(data, compressPath);
			if (null != mUploadMessage) {
				mUploadMessage.onReceiveValue(getUri1);
			}
			break;
		case 2:
			try {
				Uri getUri2 = afterChosePic(data, compressPath);
				if (getUri2 == null) {
					// An empty array tells the page that nothing was chosen.
					mUploadCallbackAboveL.onReceiveValue(new Uri[] {});
					return;
				}
				if (null != mUploadCallbackAboveL && getUri2 != null) {
					getUri = new Uri[1];
					getUri[0] = getUri2;
					mUploadCallbackAboveL.onReceiveValue(getUri);// 回调给web
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (null != mUploadCallbackAboveL)
					mUploadCallbackAboveL.onReceiveValue(null);// 出错时也回调，网页选择器不会卡住
			}
			break;
		}
	}

	/**
	 * Returns null when the pick was cancelled, the path cannot be resolved or compression fails.
	 */
	private Uri afterChosePic(Intent data, String compressPath) {
		if (data == null)
			return null;
		Uri uri = data.getData();
		String realurl = getRealFilePath(uri);
		if (realurl == null)
			return null;
		// 取文件后缀名
		String[] tempstr = realurl.split("\\.");
		String endWith = null;
		if (null != tempstr)
			endWith = tempstr[tempstr.length - 1];
		if (null != endWith) {
			// For example, a source "/sdcard/DCIM/a.jpg" with compressPath ".../temp/compress.png"
			// yields ".../temp/compress.jpg", keeping the source's format.
			compressPath = compressPath.split("\\.")[0] + "." + endWith;
		}
		File file = null;
		try {
			file = UpFileUtils.compressFile(realurl, compressPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file == null ? null : Uri.fromFile(file);
	}
	public String getRealFilePath(final Uri uri) {
		if (null == uri)
			return null;
		final String scheme = uri.getScheme();
		String data = null;
		// No scheme or a file scheme is read as a plain path, a content scheme is looked up in the
		// media store's DATA column, and any other scheme gives null.
		if (scheme == null)
			data = uri.getPath();
		else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = mActivity.getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null,
					null);
			if (null != cursor) {
				// Only the first row of the query is read.
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
				cursor.close();
			}
		}
		return data;
	}
	/**
	 * Deletes any leftover compress.png so each pick writes a fresh file at the same fixed path.
	 */
	public String selectImage(int requestCode) {
		String path = Environment.getExternalStorageDirectory().getPath() + "/evmebex/temp";
		File folder = new File(path);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		path = path + File.separator + "compress.png";
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
		return path;

	}
	public void startActivity_ForResult(int requestCode) {
		// Restricts the pick to external images; the request code comes back to the host
		// Activity's onActivityResult.
		Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		mActivity.startActivityForResult(i, requestCode);
	}

}
