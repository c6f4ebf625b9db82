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
    public final boolean onJsAlert(WebView webView, String str, String str2, JsResult jsResult) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.getContext());
        builder.setMessage(str2).setPositiveButton("确定", null);
        builder.setCancelable(false);
        builder.create().show();
        jsResult.confirm();
        return true;
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onJsConfirm(WebView webView, String str, String str2, JsResult jsResult) {
        AlertDialog.Builder message = new AlertDialog.Builder(this.owner.getContext()).setMessage(str2);
        message.setPositiveButton("确定", new ConfirmClickListener2(this, jsResult));
        message.setNeutralButton("取消", new CancelClickListener2(this, jsResult));
        message.setOnCancelListener(new CancelListener2(this, jsResult));
        message.create().show();
        return true;
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onJsPrompt(WebView webView, String str, String str2, String str3, JsPromptResult jsPromptResult) {
        AlertDialog.Builder message = new AlertDialog.Builder(this.owner.getContext()).setMessage(str2);
        EditText editText = new EditText(webView.getContext());
        editText.setSingleLine();
        editText.setText(str3);
        message.setView(editText).setPositiveButton("确定", new PromptConfirmListener2(this, jsPromptResult, editText)).setNeutralButton("取消", new PromptCancelListener2(this, jsPromptResult));
        message.setOnCancelListener(new CancelListener2(this, jsPromptResult));
        message.create().show();
        return true;
    }
}
