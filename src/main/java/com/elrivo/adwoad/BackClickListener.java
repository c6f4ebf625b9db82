/*
 * Steps the ad window's web view back one page when the toolbar's back button is tapped.
 */
package com.elrivo.adwoad;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
	private FullScreenAdWindow adWindow;

	BackClickListener(FullScreenAdWindow adWindow) {
		this.adWindow = adWindow;
	}

	public final void onClick(View view) {
		adWindow.webView.goBack();
	}
}
