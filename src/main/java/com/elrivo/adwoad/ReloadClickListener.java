/*
 * Reloads the ad window's current page when the toolbar's reload button is tapped.
 */
package com.elrivo.adwoad;

import android.view.View;

final class ReloadClickListener implements View.OnClickListener {
	private FullScreenAdWindow adWindow;

	ReloadClickListener(FullScreenAdWindow adWindow) {
		this.adWindow = adWindow;
	}

	public final void onClick(View view) {
		adWindow.webView.reload();
	}
}
