package com.elrivo.adwoad;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Show counters kept in SharedPreferences: one file for the shows of each day, one for the shows
 * of each ad.
 */
final class AdPreferences {
	private static final String DAILY = "adwo_daily_shows";
	private static final String ADS = "adwo_ad_shows";

	/**
	 * The id of the last shown ad that had one of its match keys among the stored entries.
	 */
	static String matchedAdId = null;

	private static SharedPreferences prefs(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	static int getDailyCount(Context context, String date) {
		return prefs(context, DAILY).getInt(date, 0);
	}

	static void setDailyCount(String date, int count, Context context) {
		prefs(context, DAILY).edit().putInt(date, count).commit();
	}

	// Drops the counts of earlier days.
	static void clearDailyCounts(Context context) {
		prefs(context, DAILY).edit().clear().commit();
	}

	static int getAdShowCount(Context context, String key) {
		return prefs(context, ADS).getInt(key, 0);
	}

	static void setAdShowCount(String key, int count, Context context) {
		prefs(context, ADS).edit().putInt(key, count).commit();
	}

	static boolean containsEntry(Context context, String key) {
		return prefs(context, ADS).contains(key);
	}
}
