/*
 * Steps the ad window's web view forward one page when the toolbar's forward button is tapped.
 */
package com.elrivo.adwoad;

import android.view.View;

final class ForwardClickListener implements View.OnClickListener {
	private FullScreenAdWindow adWindow;

	ForwardClickListener(FullScreenAdWindow adWindow) {
		this.adWindow = adWindow;
	}

	public final void onClick(View view) {
		adWindow.webView.goForward();
	}
}
