/*
 * Bridges the ad page's load progress and JavaScript dialogs to native UI for a
 * FullScreenAdWindow. Progress drives the window's loading bar. Alert, confirm and prompt calls
 * become AlertDialogs built on the window's static context, and small listener classes settle the
 * page's pending result from the dialog's buttons.
 */
package com.elrivo.adwoad;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

final class AdChromeClient extends WebChromeClient {
	private FullScreenAdWindow adWindow;

	AdChromeClient(FullScreenAdWindow adWindow) {
		this.adWindow = adWindow;
	}

	@Override
	public final void onProgressChanged(WebView view, int progress) {
		// At 100 the bar is hidden; any lower value shows it again if an earlier load hid it, then
		// moves it.
		if (progress == 100) {
			adWindow.loadingProgress.setVisibility(View.GONE);
		} else {
			if (adWindow.loadingProgress.getVisibility() == View.GONE) {
				adWindow.loadingProgress.setVisibility(View.VISIBLE);
			}
			adWindow.loadingProgress.setProgress(progress);
		}

		super.onProgressChanged(view, progress);
	}

	@Override
	public final boolean onJsAlert(WebView view, String url,
			String message, JsResult result) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				FullScreenAdWindow.context);
		builder.setMessage(message).setPositiveButton("确定", null);
		builder.setCancelable(false);
		builder.create().show();
		// The alert is confirmed at once, so the page's script resumes without waiting for the
		// button; returning true keeps WebView from showing its own dialog.
		result.confirm();
		return true;
	}

	@Override
	public final boolean onJsConfirm(WebView view, String url,
			String message, JsResult result) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				FullScreenAdWindow.context);
		// The positive button confirms, the neutral one cancels, and dismissing with back cancels
		// too, so each way out of the dialog settles the result.
		builder.setMessage(message).setPositiveButton("确定",
				new JsConfirmOkListener(this, result))
				.setNeutralButton("取消",
						new JsConfirmCancelListener(this,
								result));
		builder
				.setOnCancelListener(new JsConfirmDismissListener(
						this, result));
		builder.create().show();
		return true;
	}

	@Override
	public final boolean onJsPrompt(WebView view, String url,
			String message, String defaultValue,
			JsPromptResult result) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				FullScreenAdWindow.context);
		builder.setMessage(message);
		// The field starts with the page's default value and is read when the positive button is
		// tapped.
		EditText input = new EditText(view.getContext());
		input.setSingleLine();
		input.setText(defaultValue);
		builder.setView(input).setPositiveButton(
				"确定",
				new JsPromptOkListener(this, result,
						input)).setNeutralButton("取消",
				new JsPromptCancelListener(this,
						result));
		builder.setOnCancelListener(new JsConfirmDismissListener(this, result));
		builder.create().show();
		return true;
	}
}
