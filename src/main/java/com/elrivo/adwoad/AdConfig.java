package com.elrivo.adwoad;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The SDK's settings. The request interval is shared by every banner; an interval that the host
 * app sets in its manifest (meta-data Adwo_INTERVAL, in seconds) raises it, as
 * AdwoAdView.setRequestInterval does.
 */
final class AdConfig {
	/**
	 * Seconds between two banner requests.
	 */
	static int requestInterval = 30;

	static AdConfig load(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle data = info.metaData;
			if (data != null && data.getInt("Adwo_INTERVAL") > requestInterval) {
				requestInterval = data.getInt("Adwo_INTERVAL");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return new AdConfig();
	}
}
