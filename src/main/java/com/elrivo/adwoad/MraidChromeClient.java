package com.elrivo.adwoad;

import android.app.AlertDialog;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

/**
 * WebChromeClient for MRAID
 */
final class MraidChromeClient extends WebChromeClient {
  private MraidView mraidView;

  MraidChromeClient(MraidView mraidView) {
    this.mraidView = mraidView;
  }

  @Override
  public boolean onJsAlert(WebView view, String url, String message,
      JsResult result) {
    // Show the message in a native alert.
    AlertDialog.Builder dialog = new AlertDialog.Builder(mraidView.context);
    dialog.setMessage(message).setPositiveButton("确定",
        null);
    dialog.setCancelable(false);
    dialog.create().show();
    // Confirmed immediately rather than on button press, so the script continues while the dialog
    // is still open.
    result.confirm();
    // Returning true tells the WebView this client handled the dialog.
    return true;
  }

  @Override
  public boolean onJsConfirm(WebView view, String url, String message,
      JsResult result) {
    // Show the message in a native confirm dialog.
    AlertDialog.Builder dialog = new AlertDialog.Builder(mraidView.context);
    dialog.setMessage(message).setPositiveButton("确定",
        new ConfirmClickListener(this, result)).setNeutralButton("取消",
        new CancelClickListener(this, result));
    // Back or outside-touch cancel also answers the JsResult. The calling script waits until it
    // gets an answer.
    dialog.setOnCancelListener(new CancelListener(this, result));
    dialog.create().show();
    return true;
  }

  @Override
  public boolean onJsPrompt(WebView view, String url, String message,
      String defaultValue, JsPromptResult result) {
    // Show the prompt in a native dialog with a text field.
    AlertDialog.Builder dialog = new AlertDialog.Builder(mraidView.context);
    dialog.setMessage(message);

    // The field uses the web view's context, while the dialog uses mraidView.context.
    final EditText input = new EditText(view.getContext());
    input.setSingleLine();
    input.setText(defaultValue);
    dialog.setView(input).setPositiveButton("确定",
        new PromptConfirmListener(this, result, input)).setNeutralButton("取消",
        new PromptCancelListener(this, result));
    // Back or outside-touch cancel answers the prompt too, as it does the confirm.
    dialog.setOnCancelListener(new CancelListener(this, result));
    dialog.create().show();
    return true;
  }

}
