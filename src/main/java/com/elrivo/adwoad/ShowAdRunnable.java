package com.elrivo.adwoad;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Runs on the UI thread before an ad is shown: a display that is still shown from an earlier
 * displayAd is taken off the Activity first, so that it is shown once.
 */
final class ShowAdRunnable implements Runnable {
	private final AdDisplay display;

	ShowAdRunnable(AdDisplay display, Activity activity) {
		this.display = display;
	}

	public final void run() {
		if (display.getParent() != null) {
			((ViewGroup) display.getParent()).removeView(display);
		}
	}
}
