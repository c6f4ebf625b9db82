package com.elrivo.adwoad;

import android.app.Activity;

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
		if (orientation == 2) {
			adWindow.webView.loadUrl("javascript:adwoFSAdOrientationChanged(1);");
			this.mActivity.setRequestedOrientation(0);
		} else if (orientation == 1) {
			adWindow.webView.loadUrl("javascript:adwoFSAdOrientationChanged(0);");
			this.mActivity.setRequestedOrientation(1);
		}

	}
}
