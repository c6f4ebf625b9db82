/*
 * Robolectric tests for AdDisplay, the full-screen ad in its intercept and entry forms. They cover
 * preparing an ad from the server or from the entry cache, checking its package files, showing it
 * over the Activity's content, counting shows, dismissing it and rotating through a list. Failures
 * reach the shared recorder as "fail N". Tests compare the whole log, so the order of the receive,
 * complete and fail entries is part of every check. Entry ads are cached under
 * AdConstants.entryAdDir as status/name folders, each holding index.html and object.temp.
 */
package com.elrivo.adwoad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.KeyEvent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FullScreenTest {
	private Activity activity;
	private final TestSupport.Events events = new TestSupport.Events();

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		TestSupport.reset();
		// Unlike the other test classes, the Activity here is given window focus before the tests
		// run.
		activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
	}

	private AdDisplay display(byte form) {
		AdDisplay display = new AdDisplay(activity, TestSupport.PID, true, events);
		display.setDesireAdForm(form);
		return display;
	}

	@Test
	public void interstitialIsPreparedShownCountedAndDismissed() throws Exception {
		AdDisplay display = display(AdDisplay.ADWO_FS_INTERCEPT);
		display.prepareAd();
		assertTrue(TestSupport.await(() -> events.log.contains("complete")));
		assertEquals("[receive, complete]", events.log.toString());
		// After the package for ad 2000 is unzipped, adId is rewritten to a local file url under
		// adResourceDir. The message shows the actual id if the check fails.
		assertTrue(display.currentAd.adId, display.currentAd.adId.startsWith("file://" + AdConstants.adResourceDir + "2000/spring/index.html?w="));
		assertTrue(new File(AdConstants.adResourceDir + "2000/spring/index.html").exists());

		display.displayAd();
		// Showing adds the display to the content frame and raises both the daily count and the
		// ad's own show count to 1.
		assertEquals(activity.findViewById(android.R.id.content), display.getParent());
		assertEquals(display.currentAd, display.webView.adConfig);
		assertEquals(1, AdPreferences.getDailyCount(activity, AdConstants.currentDate));
		assertEquals(1, AdPreferences.getAdShowCount(activity, "2000"));
		// The back key removes the display and logs dismiss.
		display.webView.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(display.getParent());
		assertEquals("[receive, complete, dismiss]", events.log.toString());
	}

	@Test
	public void resourceRules() {
		AdDisplay display = display(AdDisplay.ADWO_FS_INTERCEPT);
		// A page that is not a zip package completes at once and keeps its url.
		display.currentAd = new AdInfo();
		display.currentAd.adId = "http://127.0.0.1:18080/files/page.html";
		display.checkAdResources();
		assertEquals("http://127.0.0.1:18080/files/page.html", display.currentAd.adId);
		// A package folder without index.html fails with 36 and is dropped.
		File folder = new File(AdConstants.adResourceDir + "77/broken");
		folder.mkdirs();
		display.currentAd = new AdInfo();
		display.currentAd.adStatus = 77;
		display.currentAd.adId = "http://127.0.0.1:18080/files/broken.zip";
		display.checkAdResources();
		assertEquals("[complete, fail 36]", events.log.toString());
		// The whole status folder 77, the parent of broken, is deleted.
		assertFalse(folder.getParentFile().exists());
	}

	@Test
	public void requestAndDisplayErrors() throws Exception {
		AdDisplay display = display(AdDisplay.ADWO_FS_INTERCEPT);
		display.displayAd();
		display.prepareAd();
		display.prepareAd();
		TestSupport.reset();
		// Leaves the device with no active network for the prepareAd that follows.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		display.prepareAd();
		AdDisplay outside = new AdDisplay(activity.getApplicationContext(), TestSupport.PID, true, events);
		outside.currentAd = new AdInfo();
		outside.displayAd();
		// Five calls give exactly four failures, in this order.
		assertEquals("[fail 38, fail 37, fail 30, fail 50]", events.log.toString());
	}

	@Test
	public void entryAdsAreCachedThenTakenInTurnByTheirShowCounts() throws Exception {
		AdDisplay display = display(AdDisplay.ADWO_FS_ENTRY);
		// Empties the entry cache, so this prepareAd fails with 35 at once.
		AdFileUtils.deleteFile(new File(AdConstants.entryAdDir));
		display.prepareAd();
		assertEquals("[fail 35]", events.log.toString());
		// The background list load stores the server's entry ads for the next time.
		assertTrue(TestSupport.await(() -> new File(AdConstants.entryAdDir + "3000/evening/object.temp").exists()
				&& new File(AdConstants.entryAdDir + "3001/morning/object.temp").exists()));

		TestSupport.reset();
		display.setDesireAdForm(AdDisplay.ADWO_FS_ENTRY);
		display.prepareAd();
		assertEquals("[fail 35, receive, complete]", events.log.toString());
		// Folder 3000 comes first among the two cached ads while neither has been shown.
		assertEquals(3000, display.currentAd.adStatus);
		assertTrue(display.currentAd.adId.startsWith("file://" + AdConstants.entryAdDir + "3000/evening/index.html?w="));
		display.displayAd();
		assertEquals(activity.findViewById(android.R.id.content), display.getParent());
		display.dismiss();

		// The ad shown once gives way to the one not shown yet.
		TestSupport.reset();
		display.setDesireAdForm(AdDisplay.ADWO_FS_ENTRY);
		display.prepareAd();
		assertEquals(3001, display.currentAd.adStatus);
		display.displayAd();
		display.dismiss();

		// With equal show counts the same display takes the first sorted ad again.
		TestSupport.reset();
		display.setDesireAdForm(AdDisplay.ADWO_FS_ENTRY);
		display.prepareAd();
		assertEquals(3000, display.currentAd.adStatus);
	}

	/** Stores a cached entry ad, shown from..to, in the folder, which is made anew. */
	private static void cacheEntryAd(File folder, String from, String to) throws Exception {
		AdFileUtils.deleteFile(new File(AdConstants.entryAdDir));
		folder.mkdirs();
		new File(folder, "index.html").createNewFile();
		AdInfo ad = new AdInfo();
		ad.adId = "file://x/index.html?w=1";
		ad.landingPage = from;
		ad.creativeId = to;
		ad.renderMode = 1;
		AdFileUtils.saveAdObject(ad, folder + "/object.temp");
	}

	@Test
	public void entryWindowEndingInTheNoonHourIsOpenInTheMorning() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		long day = 24 * 3600000L, now = System.currentTimeMillis();
		// A zone in which it is six in the morning now.
		TimeZone.setDefault(new SimpleTimeZone((int) (Math.floorMod(18 * 3600000L - now, day) - day / 2), "six"));
		try {
			AdDisplay display = display(AdDisplay.ADWO_FS_ENTRY);
			// The window runs from 2001 to 12:30 today, local time, so at 06:00 the ad is served.
			cacheEntryAd(new File(AdConstants.entryAdDir + "5/noon"), "2001-01-01 01:00:00",
					new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 12:30:00");
			display.prepareAd();
			assertEquals("[receive, complete]", events.log.toString());
		} finally {
			// Restores the default zone so that later tests see the real one.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void entryAdOfANewNameReplacesTheOldInItsStatusFolder() throws Exception {
		AdDisplay display = display(AdDisplay.ADWO_FS_ENTRY);
		File older = new File(AdConstants.entryAdDir + "3000/older");
		// Not shown yet, so kept on disk.
		cacheEntryAd(older, "2099-01-01 00:00:00", "2099-02-01 00:00:00");
		display.prepareAd();
		// Once the server's 3000/evening is stored, the older folder in status 3000 is gone.
		assertTrue(TestSupport.await(() -> new File(AdConstants.entryAdDir + "3000/evening/object.temp").exists()
				&& !older.exists()));
	}

	@Test
	public void entryErrors() throws Exception {
		AdDisplay display = display(AdDisplay.ADWO_FS_ENTRY);
		File stale = new File(AdConstants.entryAdDir + "9/old");
		// Both ends of the window lie in 2001, so the ad has expired.
		cacheEntryAd(stale, "2001-01-01 01:00:00", "2001-02-01 01:00:00");
		display.prepareAd();
		// An expired ad is deleted, and with none left the request fails with 52.
		assertEquals("[fail 52]", events.log.toString());
		assertFalse(stale.exists());

		TestSupport.reset();
		// With external storage removed, a new display's prepareAd fails with 33.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		display = display(AdDisplay.ADWO_FS_ENTRY);
		display.prepareAd();
		assertEquals("[fail 52, fail 33]", events.log.toString());
	}

	@Test
	public void rotationReplacesTheShownAdWithTheNext() throws Exception {
		AdDisplay display = display(AdDisplay.ADWO_FS_INTERCEPT);
		// Two plain page ads go straight into adList, and the first one is shown.
		for (int i = 0; i < 2; i++) {
			AdInfo ad = new AdInfo();
			ad.adId = "http://127.0.0.1:18080/files/page" + i + ".html";
			display.adList.add(ad);
		}
		display.webView = new AdWebView(activity, (AdInfo) display.adList.get(0));
		display.addView(display.webView);
		activity.setContentView(display);
		AdWebView first = display.webView;
		// Message 0 rotates to the next ad. Idling the looper runs it, replacing the only child
		// with a web view for page1.
		display.mHandler.sendEmptyMessage(0);
		shadowOf(display.mHandler.getLooper()).idle();
		assertNotSame(first, display.webView);
		assertEquals(display.adList.get(1), display.webView.adConfig);
		assertEquals(1, display.getChildCount());
		assertEquals("http://127.0.0.1:18080/files/page1.html", shadowOf(display.webView).getLastLoadedUrl());
		// The last ad stays: no further rotation is scheduled.
		shadowOf(display.mHandler.getLooper()).idleFor(java.time.Duration.ofSeconds(3));
		assertFalse(display.mHandler.hasMessages(0));
	}
}
