/*
 * Replaces WebView's JavaScript alert, confirm and prompt with native AlertDialogs built on the
 * owner view's context. Alerts are confirmed as soon as they are shown. Confirm and prompt dialogs
 * pass their result object to small listener classes, so it is resolved by whichever way the
 * dialog closes: positive button, neutral button or cancel. Each handler returns true so that
 * WebView shows no dialog of its own.
 */
package com.elrivo.adwoad;

import android.app.AlertDialog;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

final class DialogChromeClient extends WebChromeClient {
    private WebView owner;

    DialogChromeClient(WebView adWebView) {
        this.owner = adWebView;
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.getContext());
        builder.setMessage(message).setPositiveButton("确定", null);
        builder.setCancelable(false);
        builder.create().show();
        // Confirmed right after show, so the script continues without waiting for the user;
        // setCancelable(false) leaves the button as the only way to close the dialog.
        jsResult.confirm();
        return true;
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.getContext()).setMessage(message);
        builder.setPositiveButton("确定", new ConfirmClickListener2(this, jsResult));
        builder.setNeutralButton("取消", new CancelClickListener2(this, jsResult));
        // Covers closing by the back key, which neither button listener sees.
        builder.setOnCancelListener(new CancelListener2(this, jsResult));
        builder.create().show();
        return true;
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.getContext()).setMessage(message);
        // Single-line field filled in with the page's default value; its text is read only when
        // the positive button is clicked.
        EditText editText = new EditText(webView.getContext());
        editText.setSingleLine();
        editText.setText(defaultValue);
        builder.setView(editText).setPositiveButton("确定", new PromptConfirmListener2(this, jsPromptResult, editText)).setNeutralButton("取消", new PromptCancelListener2(this, jsPromptResult));
        builder.setOnCancelListener(new CancelListener2(this, jsPromptResult));
        builder.create().show();
        return true;
    }
}
