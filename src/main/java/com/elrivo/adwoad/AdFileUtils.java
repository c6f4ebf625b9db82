/*
 * File, network and provider helpers of the SDK: ad objects and resources on the external
 * storage, downloads with their pending records, the show records that poll sends, the page's
 * contacts and calendar entries, and the full-screen display's place over the Activity.
 */
package com.elrivo.adwoad;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.ViewGroup;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

final class AdFileUtils {
	static final String RECORDS = "adwo_records";

	/**
	 * Written at the end of every ad request.
	 */
	static int requestExtra = 0;

	/**
	 * True when the host app's manifest asks for the permissions the SDK needs.
	 */
	static boolean isSdkReady(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_PERMISSIONS);
			if (info.requestedPermissions != null) {
				java.util.List permissions = Arrays.asList(info.requestedPermissions);
				if (permissions.contains(Manifest.permission.INTERNET)
						&& permissions.contains(Manifest.permission.ACCESS_NETWORK_STATE)) {
					return true;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Log.e("Adwo", "The manifest must ask for the INTERNET and ACCESS_NETWORK_STATE permissions.");
		return false;
	}

	/**
	 * 0 without a connection, 1 on Wi-Fi, 2 on a mobile or other network.
	 */
	static int getNetworkType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	/**
	 * Deletes a file, or a folder with all it holds.
	 */
	static void deleteFile(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}

	static AdInfo loadAdObject(String path) {
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(path));
			try {
				return (AdInfo) in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	static void saveAdObject(AdInfo ad, String path) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path));
			out.writeObject(ad);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * How often the ad with this key has been shown.
	 */
	static int getAdPriority(Context context, String key) {
		return AdPreferences.getAdShowCount(context, key);
	}

	/**
	 * Fetches the zip at the url and unpacks it into dir/&lt;zip name&gt;/. Returns that folder, or
	 * null when the fetch or the unpacking fails.
	 */
	static String downloadResources(String zipUrl, String dir) {
		String name = zipUrl.substring(zipUrl.lastIndexOf('/') + 1, zipUrl.lastIndexOf(".zip"));
		File target = new File(dir, name);
		try {
			ZipInputStream zip = new ZipInputStream(new URL(zipUrl).openStream());
			try {
				ZipEntry entry;
				while ((entry = zip.getNextEntry()) != null) {
					File file = new File(target, entry.getName());
					if (entry.isDirectory()) {
						file.mkdirs();
						continue;
					}
					file.getParentFile().mkdirs();
					copy(zip, new FileOutputStream(file));
				}
			} finally {
				zip.close();
			}
			return target.getAbsolutePath();
		} catch (IOException e) {
			Log.e("Adwo", "Ad resources not downloaded: " + e);
			return null;
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
		}
	}

	// Saves what the url serves in the file.
	private static void fetch(String url, File file) throws IOException {
		InputStream in = new URL(url).openStream();
		try {
			copy(in, new FileOutputStream(file));
		} finally {
			in.close();
		}
	}

	/**
	 * Downloads the file at the url into the download folder. Until it is done, a record of the
	 * arguments stays in the cache folder (url,,,notify,,,adId,,,install,,,appName,,,type), which
	 * PendingRequestRunner replays. With notify, the start and the end are shown in toasts and the
	 * end also in a notification.
	 */
	static void downloadFile(String url, Context context, boolean notify, int adId, boolean install,
			String appName, short type) {
		String fileName = url.substring(url.lastIndexOf('/') + 1);
		if (fileName.indexOf('?') >= 0) {
			fileName = fileName.substring(0, fileName.indexOf('?'));
		}
		File record = new File(AdConstants.cacheDir, Math.abs(url.hashCode()) + ".tmp");
		try {
			new File(AdConstants.cacheDir).mkdirs();
			new File(AdConstants.downloadDir).mkdirs();
			FileWriter writer = new FileWriter(record);
			writer.write(url + ",,," + (notify ? 1 : 0) + ",,," + adId + ",,," + (install ? 1 : 0) + ",,," + appName + ",,," + type);
			writer.close();
			if (notify && context instanceof Activity) {
				((Activity) context).runOnUiThread(new StartDownloadToast((Activity) context, fileName, AdConstants.downloadDir));
			}
			fetch(url, new File(AdConstants.downloadDir, fileName));
			record.delete();
			if (notify) {
				if (context instanceof Activity) {
					((Activity) context).runOnUiThread(new DownloadToast((Activity) context, fileName, AdConstants.downloadDir));
				}
				String action = context.getPackageName() + ".ADWO_DOWNLOADED";
				context.getApplicationContext().registerReceiver(new DownloadNotificationReceiver(fileName, appName, AdConstants.downloadDir),
						new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
				context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()));
			}
		} catch (IOException e) {
			Log.e("Adwo", "Download not finished: " + url + " " + e);
		}
	}

	/**
	 * The arguments of an unfinished download, or null.
	 */
	static String readPendingRecord(Context context, String path) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(path));
			try {
				return reader.readLine();
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Saves the image at the url in the given folder.
	 */
	static void saveImage(String url, Activity activity, String dir) {
		String fileName = url.substring(url.lastIndexOf('/') + 1);
		try {
			new File(dir).mkdirs();
			fetch(url, new File(dir, fileName));
		} catch (IOException e) {
			Log.e("Adwo", "Image not saved: " + e);
		}
	}

	/**
	 * Keeps a record for AdConstants.poll to send.
	 */
	static void saveRecord(String key, String value, Context context) {
		context.getSharedPreferences(RECORDS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/**
	 * Adds the page's contact, {"name", "phone", "email"}, to the address book.
	 */
	static void saveToAddressBook(Context context, String json) {
		try {
			JSONObject item = new JSONObject(json);
			ContentResolver resolver = context.getContentResolver();
			Uri raw = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
			long id = raw == null ? 0 : android.content.ContentUris.parseId(raw);
			insertData(resolver, id, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
					ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, item.optString("name", null));
			insertData(resolver, id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
					ContactsContract.CommonDataKinds.Phone.NUMBER, item.optString("phone", null));
			insertData(resolver, id, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
					ContactsContract.CommonDataKinds.Email.ADDRESS, item.optString("email", null));
		} catch (Exception e) {
			Log.e("Adwo", "Contact not saved: " + e);
		}
	}

	private static void insertData(ContentResolver resolver, long rawId, String type, String column, String value) {
		if (value == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
		values.put(ContactsContract.Data.MIMETYPE, type);
		values.put(column, value);
		resolver.insert(ContactsContract.Data.CONTENT_URI, values);
	}

	/**
	 * Adds the page's event, {"title", "description", "location", "start", "end"} with the times
	 * in milliseconds, to the first calendar. Returns the new event's id, or -1.
	 */
	static long saveToCalendar(Context context, String json) {
		return saveEvent(context, 1, json);
	}

	/**
	 * Adds the page's event to the calendar with the given id, with a reminder "minutes" before
	 * its start.
	 */
	static void saveToReminder(Context context, long calendarId, String json) {
		long eventId = saveEvent(context, calendarId, json);
		try {
			if (eventId >= 0) {
				ContentValues values = new ContentValues();
				values.put(CalendarContract.Reminders.EVENT_ID, eventId);
				values.put(CalendarContract.Reminders.MINUTES, new JSONObject(json).optInt("minutes", 10));
				values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
				context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, values);
			}
		} catch (Exception e) {
			Log.e("Adwo", "Reminder not saved: " + e);
		}
	}

	private static long saveEvent(Context context, long calendarId, String json) {
		try {
			JSONObject item = new JSONObject(json);
			ContentValues values = new ContentValues();
			values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
			values.put(CalendarContract.Events.TITLE, item.optString("title"));
			values.put(CalendarContract.Events.DESCRIPTION, item.optString("description"));
			values.put(CalendarContract.Events.EVENT_LOCATION, item.optString("location"));
			values.put(CalendarContract.Events.DTSTART, item.getLong("start"));
			values.put(CalendarContract.Events.DTEND, item.optLong("end", item.getLong("start")));
			values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
			Uri uri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
			return uri == null ? -1 : android.content.ContentUris.parseId(uri);
		} catch (Exception e) {
			Log.e("Adwo", "Event not saved: " + e);
			return -1;
		}
	}

	/**
	 * Deletes the full-screen ad resources that have not been used for a week.
	 */
	static void cleanFiles(Context context) {
		File[] dirs = new File(AdConstants.adResourceDir).listFiles();
		if (dirs == null) {
			return;
		}
		long weekAgo = System.currentTimeMillis() - 7L * 24 * 3600 * 1000;
		for (File dir : dirs) {
			if (dir.lastModified() < weekAgo) {
				deleteFile(dir);
			}
		}
	}

	/**
	 * Keeps the web pages' app cache to the newest maxCacheFiles files.
	 */
	static void cleanCache(Context context) {
		if (AdConstants.appCachePath == null) {
			return;
		}
		File[] files = new File(AdConstants.appCachePath).listFiles();
		if (files == null || files.length <= AdConstants.maxCacheFiles) {
			return;
		}
		Arrays.sort(files, new FileTimeComparator());
		for (int i = 0; i < files.length - AdConstants.maxCacheFiles; i++) {
			deleteFile(files[i]);
		}
	}

	/**
	 * Puts the display over the Activity, on its UI thread.
	 */
	static void showAdDisplay(Context context, AdDisplay display) {
		display.showOnActivity(context);
	}

	/**
	 * Takes the display away from the Activity and stops its page.
	 */
	static void removeAdDisplay(Context context, AdDisplay display) {
		ViewGroup parent = (ViewGroup) display.getParent();
		if (parent != null) {
			parent.removeView(display);
		}
		if (display.webView != null) {
			display.removeView(display.webView);
			display.webView.destroy();
			display.webView = null;
		}
	}
}
