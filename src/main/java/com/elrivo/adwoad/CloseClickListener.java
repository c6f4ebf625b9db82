/*
 * Closes the whole ad window, tearing down its page, recording and window, when the close button
 * is tapped.
 */
package com.elrivo.adwoad;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
	private FullScreenAdWindow adWindow;

	CloseClickListener(FullScreenAdWindow adWindow) {
		this.adWindow = adWindow;
	}

	public final void onClick(View view) {
		adWindow.close();
	}
}
