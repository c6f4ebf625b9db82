/*
 * Puts back the requested orientation saved by OrientationLockTask when the ad window closes; if
 * the lock never ran, the initial -1 leaves it unspecified.
 */
package com.elrivo.adwoad;

import android.app.Activity;

final class OrientationRestoreTask implements Runnable {
	private FullScreenAdWindow adWindow;
	private final Activity mActivity;

	OrientationRestoreTask(FullScreenAdWindow adWindow, Activity activity) {
		this.adWindow = adWindow;
		this.mActivity = activity;
	}

	@Override
	public final void run() {
		this.mActivity.setRequestedOrientation(adWindow.requestedOrientation);
	}
}
