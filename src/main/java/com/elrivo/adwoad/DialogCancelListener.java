/*
 * Cancels the pending JavaScript dialog result when the user dismisses the dialog, so the page's
 * waiting call returns.
 */
package com.elrivo.adwoad;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class DialogCancelListener implements DialogInterface.OnCancelListener {	
	private final JsResult result;
	
	DialogCancelListener(DialogChromeClient dialogChromeClient, JsResult result) {
		this.result = result;
	}

	public final void onCancel(DialogInterface dialogInterface)	{
		result.cancel();
	}
}
