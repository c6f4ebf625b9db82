/*
 * The SDK's shared state: publisher id, testing flags, ids, sizes, folders and counters that the
 * views and tasks read and write. setup fills the folders once a view is built and starts the
 * background work once per process. The ad server's address is the host app's manifest meta-data
 * Adwo_SERVER, beside its publisher id (Adwo_PID) and market id (Adwo_MARKET_ID).
 */
package com.elrivo.adwoad;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

final class AdConstants {
	static String publisherId = null;
	static boolean bannerTesting = false;
	static boolean fullScreenTesting = false;
	static byte marketId = 0;
	static byte aggChannelId = 0;
	static String keywords = null;

	// Banner size in dp; customBannerSize marks a size that the app chose.
	static int bannerWidth = 320;
	static int bannerHeight = 50;
	static boolean customBannerSize = false;
	// Screen size in pixels, portrait order.
	static int screenWidth = 0;
	static int screenHeight = 0;
	static float density = 1.0f;

	static AdwoKey adwoKey = null;
	static AdConfig config = null;

	// Folders on the external storage, each ending with a separator; sdcardState is 0 without one.
	static String adResourceDir = null;
	static String entryAdDir = null;
	static String cacheDir = null;
	static String downloadDir = null;
	static String imageDir = null;
	static int sdcardState = 0;
	static int maxCacheFiles = 20;

	/**
	 * Sends the saved records to the ad server every 30 seconds; a banner that leaves the screen
	 * stops it and clears it.
	 */
	static Handler handler = null;
	static boolean started = false;

	// Shows of each ad in this process, by ad id.
	static HashMap adShowCounts = new HashMap();
	static String currentDate = null;
	static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	static int dailyShowLimit = 0;
	static int showLimitReached = 0;

	// The first two fields of the record that tells which ad was shown: publisher id and day.
	static String recordPrefix = null;
	static String recordInfix = null;

	static String appCachePath = null;
	static int appCacheSetting = 0;
	static boolean initialScaleDisabled = false;
	static boolean checkNetwork = true;

	// Times of the last requests on the clock since boot; none was made yet.
	static long lastBannerRequest = -20000;
	static long lastFullScreenRequest = -20000;

	static void setPublisherId(String id) {
		publisherId = id;
		recordPrefix = id;
	}

	/**
	 * Reads the publisher id from the host app's manifest meta-data Adwo_PID.
	 */
	static String getPublisherId(Context context) {
		Bundle data = metaData(context);
		return data == null ? null : data.getString("Adwo_PID");
	}

	/**
	 * Reads the market id from the host app's manifest meta-data Adwo_MARKET_ID; 0 when absent.
	 */
	static byte getMarketId(Context context) {
		Bundle data = metaData(context);
		return data == null ? 0 : (byte) data.getInt("Adwo_MARKET_ID", 0);
	}

	private static Bundle metaData(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	static void setBannerTesting(boolean testing) {
		bannerTesting = testing;
	}

	static void setFullScreenTesting(boolean testing) {
		fullScreenTesting = testing;
	}

	/**
	 * True when the last banner request is less than 2 seconds old; otherwise this request is
	 * recorded as the last one.
	 */
	static synchronized boolean isBannerRequestTooFrequent() {
		long now = SystemClock.elapsedRealtime();
		if (now - lastBannerRequest < 2000) {
			return true;
		}
		lastBannerRequest = now;
		return false;
	}

	/**
	 * True when the last full-screen request is less than 20 seconds old; otherwise this request
	 * is recorded as the last one.
	 */
	static synchronized boolean isFullScreenRequestTooFrequent() {
		long now = SystemClock.elapsedRealtime();
		if (now - lastFullScreenRequest < 20000) {
			return true;
		}
		lastFullScreenRequest = now;
		return false;
	}

	/**
	 * Fills the folders and the storage state. The first call in a process starts the start-up,
	 * clean-up and pending-download work on threads; the record poll starts whenever it is not
	 * running.
	 */
	static void setup(Context context) {
		sdcardState = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? 1 : 0;
		String base = Environment.getExternalStorageDirectory().getAbsolutePath() + "/adwo/";
		adResourceDir = base + "res/";
		entryAdDir = base + "entry/";
		cacheDir = base + "cache/";
		downloadDir = base + "download/";
		imageDir = base + "image/";
		recordInfix = dateFormat.format(new Date());
		if (!started) {
			started = true;
			new Thread(new StartupRunnable(context)).start();
			new Thread(new CleanupRunnable(context)).start();
			new Thread(new PendingRequestRunner(context)).start();
		}
		if (handler == null) {
			handler = new PeriodicHandler(context);
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Makes the SDK's folders when the external storage is there.
	 */
	static void startUp(Context context) {
		if (sdcardState == 0) {
			return;
		}
		String[] dirs = {adResourceDir, entryAdDir, cacheDir, downloadDir, imageDir};
		for (String dir : dirs) {
			new java.io.File(dir).mkdirs();
		}
	}

	/**
	 * Sends the saved records to the ad server on a thread, one "key=value" line each, and drops
	 * them once the server has taken them.
	 */
	static void poll(final Context context) {
		final SharedPreferences records = context.getSharedPreferences(AdFileUtils.RECORDS, Context.MODE_PRIVATE);
		final Map<String, ?> all = records.getAll();
		if (all.isEmpty()) {
			return;
		}
		new Thread() {
			public void run() {
				StringBuilder body = new StringBuilder();
				for (Map.Entry<String, ?> e : all.entrySet()) {
					body.append(e.getKey()).append('=').append(e.getValue()).append('\n');
				}
				try {
					post(context, "/record", body.toString().getBytes("UTF-8"));
					SharedPreferences.Editor editor = records.edit();
					for (String key : all.keySet()) {
						editor.remove(key);
					}
					editor.commit();
				} catch (IOException e) {
					Log.e("Adwo", "Records not sent: " + e);
				}
			}
		}.start();
	}

	/**
	 * Requests full-screen ads of the given form: one ad, or for the entry form (1) a list.
	 * Returns null when the server cannot be reached.
	 */
	static ArrayList requestAds(Context context, int form) {
		try {
			byte[] data = post(context, "/fs", compose(context, true));
			if (form == AdDisplay.ADWO_FS_ENTRY) {
				return AdwoJsBridge.entryFSParser(data);
			}
			ArrayList list = new ArrayList();
			list.add(AdwoJsBridge.fsparser(data));
			return list;
		} catch (IOException e) {
			Log.e("Adwo", "Ad request failed: " + e);
			return null;
		}
	}

	/**
	 * Builds a banner or full-screen request from the shared state.
	 */
	static byte[] compose(Context context, boolean fullScreen) {
		byte[] pid = new byte[16];
		for (int i = 0; publisherId != null && i < 16 && 2 * i + 1 < publisherId.length(); i++) {
			pid[i] = (byte) (Character.digit(publisherId.charAt(2 * i), 16) << 4 | Character.digit(publisherId.charAt(2 * i + 1), 16));
		}
		Location location = AdManager.getInstance(context).location;
		double longitude = location == null ? 0 : location.getLongitude();
		double latitude = location == null ? 0 : location.getLatitude();
		boolean testing = fullScreen ? fullScreenTesting : bannerTesting;
		byte[] app = context.getPackageName().getBytes();
		HashMap<Integer, Integer> none = new HashMap<Integer, Integer>();
		byte network = (byte) AdFileUtils.getNetworkType(context);
		String language = Locale.getDefault().toString();
		if (fullScreen) {
			return AdwoJsBridge.reqFSCompose((byte) 5, (byte) 1, (byte) Build.VERSION.SDK_INT, (byte) (testing ? 1 : 0),
					aggChannelId, density > 1, pid, Build.MODEL, null, marketId, null,
					(short) screenWidth, (short) screenHeight, (short) screenWidth, (short) screenHeight, keywords, longitude,
					null, Build.DEVICE.getBytes(), null, app, network, (byte) 0,
					location != null, longitude, latitude, language, none, none, none, 1);
		}
		return AdwoJsBridge.reqCompose((byte) 5, (byte) 1, (byte) Build.VERSION.SDK_INT, (byte) (testing ? 1 : 0),
				aggChannelId, density > 1, pid, Build.MODEL, null, marketId, null,
				(short) bannerWidth, (short) bannerHeight, (short) screenWidth, (short) screenHeight, keywords, longitude,
				null, Build.DEVICE.getBytes(), null, app, network, (byte) 0,
				location != null, longitude, latitude, language, none, none, none);
	}

	/**
	 * Posts the bytes to the path on the ad server (manifest meta-data Adwo_SERVER).
	 */
	static byte[] post(Context context, String path, byte[] body) throws IOException {
		Bundle data = metaData(context);
		String server = data == null ? null : data.getString("Adwo_SERVER");
		if (server == null) {
			throw new IOException("No ad server is set (meta-data Adwo_SERVER).");
		}
		return post(server + path, body);
	}

	/**
	 * Posts the bytes to the url and returns the answer.
	 */
	static byte[] post(String url, byte[] body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(url + " answered " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toByteArray();
		} finally {
			conn.disconnect();
		}
	}
}
