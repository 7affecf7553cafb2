/*
 * Keeps at most one loading dialog in a static field. showSuccinctProgress first closes any
 * existing dialog, then builds and shows a titleless one with the given message. dismissProgress,
 * which LcjWebViewClient calls when a page finishes, closes it and clears the field.
 */
package com.evmebex.webview;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.evmebex.R;

/**<strong>类、接口功能描述：</strong> <br>
 * 网页加载中的简洁进度对话框
 */
public class WebviewProgress {
	/**
	 * Shared by all callers, so a second show replaces the first dialog rather than stacking.
	 */
	private static Dialog mProgressDialog;

	/**
	 * 显示加载对话框
	 * @param message 提示文字
	 * @param isCancelable 返回键可取消
	 * @param isCanceledOnTouchOutside 点击外部可取消
	 */
	public static void showSuccinctProgress(Context context, String message, boolean isCancelable,
			boolean isCanceledOnTouchOutside) {
		dismissProgress();
		mProgressDialog = new Dialog(context);
		mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mProgressDialog.setContentView(R.layout.succinct_progress_content);
		TextView progress_message = (TextView) mProgressDialog.findViewById(R.id.progress_message);
		progress_message.setText(message);
		mProgressDialog.setCancelable(isCancelable);
		mProgressDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
		mProgressDialog.show();
	}

	// 页面加载完成后关闭对话框
	public static void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so a later dismiss does nothing.
		mProgressDialog = null;
	}
}
