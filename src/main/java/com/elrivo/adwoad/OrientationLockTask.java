/*
 * Runs on the UI thread as the ad window opens: it saves the activity's requested orientation for
 * OrientationRestoreTask, tells the page the current orientation and pins the activity to it.
 */
package com.elrivo.adwoad;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

final class OrientationLockTask implements Runnable {
	private FullScreenAdWindow adWindow;
	private final Activity mActivity;

	OrientationLockTask(FullScreenAdWindow adWindow, Activity activity) {
		this.adWindow = adWindow;
		this.mActivity = activity;
	}

	@Override
	public final void run() {
		adWindow.requestedOrientation = this.mActivity.getRequestedOrientation();
		int orientation = this.mActivity.getResources().getConfiguration().orientation;
		// Landscape sends 1 and portrait 0 to adwoFSAdOrientationChanged; any other configuration
		// value leaves the orientation unpinned and the page uninformed.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			adWindow.webView.loadUrl("javascript:adwoFSAdOrientationChanged(1);");
			this.mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			adWindow.webView.loadUrl("javascript:adwoFSAdOrientationChanged(0);");
			this.mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

	}
}
