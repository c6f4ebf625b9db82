/*
 * Robolectric tests for the banner view. Each test builds a fresh Activity, attaches an AdwoAdView
 * that reports to a shared event recorder, and checks what the view loads, shows, reports and
 * schedules. setUp calls TestSupport.server and TestSupport.reset before building the Activity.
 * tearDown puts the banner size statics in AdConstants back to 320 by 50 and turns screen-width
 * matching off, because the size test changes that shared static state.
 */
package com.elrivo.adwoad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Vibrator;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.StringTokenizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {
	private Activity activity;
	/**
	 * JUnit makes a new test instance for every test, so this recorder's log and error start empty
	 * in each test.
	 */
	private final TestSupport.Events events = new TestSupport.Events();

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		TestSupport.reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		// These fields are static. Without this reset, the next test in the same JVM would start
		// with whatever size the last test set.
		AdwoAdView.setBannerMatchScreenWidth(false);
		AdConstants.bannerWidth = 320;
		AdConstants.bannerHeight = 50;
	}

	/**
	 * Builds a banner in code and attaches it as the Activity's content. It then waits until the
	 * listener has logged its first event, and fails the test if TestSupport.await returns false.
	 */
	private AdwoAdView attachedBanner(String pid, int interval) throws Exception {
		AdwoAdView view = new AdwoAdView(activity, pid, true, interval);
		view.setListener(events);
		activity.setContentView(view);
		assertTrue(TestSupport.await(() -> !events.log.isEmpty()));
		return view;
	}

	@Test
	public void bannerMadeInCodeShowsTheServersAdOnceItsPageHasLoaded() throws Exception {
		AdwoAdView view = attachedBanner(TestSupport.PID, 30);
		assertEquals("[receive]", events.log.toString());
		assertTrue(view.hasAd());
		assertEquals("http://127.0.0.1:18080/files/welcome.html", shadowOf(view.adView).getLastLoadedUrl());
		assertEquals(view.adView, view.getChildAt(0));
		// The web view stays GONE until its client reports the page finished. Robolectric's
		// WebView loads nothing, so the test calls onPageFinished by hand, passing the ad's id as
		// the url.
		assertEquals(View.GONE, view.adView.getVisibility());
		shadowOf(view.adView).getWebViewClient().onPageFinished(view.adView, view.adView.config.adId);
		assertEquals(View.VISIBLE, view.adView.getVisibility());
		assertFalse(view.adView.getSettings().getBlockNetworkImage());
	}

	@Test
	public void bannerFromTheLayoutTakesTestingAndThePublisherIdFromTheApp() throws Exception {
		// Set false first so that the assertTrue below shows that inflating the layout turned
		// testing on.
		AdConstants.bannerTesting = false;
		ViewGroup layout = (ViewGroup) LayoutInflater.from(activity).inflate(com.elrivo.adwoad.example.R.layout.main, null);
		AdwoAdView view = (AdwoAdView) layout.getChildAt(0);
		view.setListener(events);
		// Inflating alone, before the layout is attached, has already filled these statics from
		// the app's settings, including market id 7.
		assertTrue(AdConstants.bannerTesting);
		assertEquals(TestSupport.PID, AdConstants.publisherId);
		assertEquals(7, AdConstants.marketId);
		activity.setContentView(layout);
		assertTrue(TestSupport.await(() -> !events.log.isEmpty()));
		assertEquals("[receive]", events.log.toString());
		assertTrue(view.hasAd());
	}

	@Test
	public void failuresReachTheListener() throws Exception {
		AdwoAdView view = attachedBanner(TestSupport.UNKNOWN_PID, 30);
		// An unknown publisher id reaches the listener's error as code -29 with its name.
		assertEquals("-29 ERR_INEXIST_PID", events.error.toString());
		// A second request within 2 s fails at once and loads nothing.
		view.requestFreshAd();
		// The second entry, fail 30, is logged at once by the throttled second request.
		assertEquals("[fail -29, fail 30]", events.log.toString());
		assertFalse(view.hasAd());
	}

	@Test
	public void refreshFollowsTheIntervalAndStopsWhenDetached() throws Exception {
		AdwoAdView view = attachedBanner(TestSupport.PID, 30);
		// Message 100 is the pending refresh, scheduled once the first ad arrives with an interval
		// of 30.
		assertTrue(view.mHandler.hasMessages(100));
		BannerWebView first = view.adView;
		TestSupport.reset();
		// Advancing the view's looper by AdConfig.requestInterval seconds fires the refresh. Its
		// request logs a second event, replaces the BannerWebView and schedules message 100 again.
		shadowOf(view.mHandler.getLooper()).idleFor(java.time.Duration.ofSeconds(AdConfig.requestInterval));
		assertTrue(TestSupport.await(() -> events.log.size() == 2));
		assertNotSame(first, view.adView);
		assertTrue(view.mHandler.hasMessages(100));

		// Replacing the content detaches the banner. That removes the pending refresh and clears
		// the static AdConstants.handler.
		activity.setContentView(new View(activity));
		assertFalse(view.mHandler.hasMessages(100));
		assertNull(AdConstants.handler);

		TestSupport.reset();
		// An interval of 0 loads one ad and schedules no refresh.
		AdwoAdView single = attachedBanner(TestSupport.PID, 0);
		assertFalse(single.mHandler.hasMessages(100));
		// Hiding this banner drops its web view, leaving no ad and no children.
		single.setVisibility(View.INVISIBLE);
		assertFalse(single.hasAd());
		assertEquals(0, single.getChildCount());
	}

	@Test
	public void bannerSizeFollowsTheScreenAndTheAppsChoice() {
		// At 360 by 640 dp with xhdpi density (scale 2), the banner is 360 by 56 dp. getAdWidth
		// reports pixels: 360 × 2 = 720.
		RuntimeEnvironment.setQualifiers("w360dp-h640dp-xhdpi");
		AdwoAdView view = new AdwoAdView(activity, TestSupport.PID, false, 30);
		assertEquals(360, AdConstants.bannerWidth);
		assertEquals(56, AdConstants.bannerHeight);
		assertEquals(720, view.getAdWidth());

		// With matching on, a 411 dp wide screen gives 411 by 64 dp.
		AdwoAdView.setBannerMatchScreenWidth(true);
		RuntimeEnvironment.setQualifiers("w411dp-h731dp-xhdpi");
		new AdwoAdView(activity, TestSupport.PID, false, 30);
		assertEquals(411, AdConstants.bannerWidth);
		assertEquals(64, AdConstants.bannerHeight);

		// With matching off and the qualifiers still xhdpi, the desired 300 by 60 dp become 600 by
		// 120 px.
		AdwoAdView.setBannerMatchScreenWidth(false);
		AdwoAdView.setDesirableBannerWidth(300);
		AdwoAdView.setDesirableBannerHeight(60);
		view = new AdwoAdView(activity, TestSupport.PID, false, 30);
		assertEquals(600, view.getAdWidth());
		assertEquals(120, view.getAdHeight());
	}

	@Test
	public void pageBridgeSavesThePagesEntriesAndTellsThePage() throws Exception {
		BannerWebView banner = attachedBanner(TestSupport.PID, 30).adView;
		// The bridge is built straight on the banner, so each method is called as the page's
		// script would call it.
		AdwoJsBridge bridge = new AdwoJsBridge(banner);
		ShadowContentResolver resolver = shadowOf(activity.getContentResolver());

		// The resolver keeps every insert in order across all these calls. The contact adds three
		// (indexes 0 to 2, name at 1), so the later calendar and reminder rows sit at higher
		// indexes. After each save the page is told through a javascript: url.
		bridge.adwoDoGetAddressBookInfo("{\"name\":\"Li Lei\",\"phone\":\"12345\"}");
		assertEquals("javascript:adwoDidSaveToAddressBook();", shadowOf(banner).getLastLoadedUrl());
		assertEquals("Li Lei", resolver.getInsertStatements().get(1).getContentValues()
				.getAsString(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
		assertEquals(3, resolver.getInsertStatements().size());

		bridge.adwoDoGetCalendarEventInfo("{\"title\":\"Sale\",\"start\":1700000000000}");
		assertEquals("javascript:adwoDidSaveToCalendar();", shadowOf(banner).getLastLoadedUrl());
		assertEquals("Sale", resolver.getInsertStatements().get(3).getContentValues().getAsString(CalendarContract.Events.TITLE));

		bridge.adwoDoGetReminderInfo("{\"title\":\"Sale\",\"start\":1700000000000,\"minutes\":5}");
		assertEquals("javascript:adwoDidSaveToReminder();", shadowOf(banner).getLastLoadedUrl());
		assertEquals(Integer.valueOf(5), resolver.getInsertStatements().get(5).getContentValues()
				.getAsInteger(CalendarContract.Reminders.MINUTES));

		// Fetching a camera image for ad 1000 starts an ACTION_PICK activity.
		bridge.adwoFetchCameraAssociatedImageInfo("1000");
		assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void handlerMessagesAndTheExpandedDialog() throws Exception {
		AdwoAdView view = attachedBanner(TestSupport.PID, 30);
		BannerWebView banner = view.adView;
		// Gives the banner a vibrator so that STOP_VIBRATOR has something to clear.
		banner.vibrator = (Vibrator) activity.getSystemService(Activity.VIBRATOR_SERVICE);
		banner.handler.sendEmptyMessage(WebViewHandler.STOP_VIBRATOR);
		banner.handler.sendEmptyMessage(WebViewHandler.STOP_VIDEO);
		// Captured before STOP_DETECT_LOCATION. Afterwards getInstance returns a different object,
		// which shows the message dropped the old manager.
		AdManager watch = AdManager.getInstance(activity);
		banner.handler.sendEmptyMessage(WebViewHandler.STOP_DETECT_LOCATION);
		// The condition is true at once. The assertions after it rely on the three queued messages
		// having been handled.
		TestSupport.await(() -> true);
		assertNull(banner.vibrator);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertNotSame(watch, AdManager.getInstance(activity));

		// showExpandedDialog reads the x, y, w, h and e entries from this tokenizer. The w of 300
		// is the content width the expanded view reports.
		banner.tokenizer = new StringTokenizer("x_10/y_20/w_300/h_250/e_Close", "/");
		banner.showExpandedDialog("http://127.0.0.1:18080/files/welcome.html");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(300, banner.expandedView.getContentWidth());
		// Child 1 of the expanded view is the close control. Clicking it dismisses the dialog and
		// clears banner.dialog.
		banner.expandedView.getChildAt(1).performClick();
		assertFalse(dialog.isShowing());
		assertNull(banner.dialog);
		// After dismissScreen the banner is restored: the page gets the restore call and the
		// layout width returns to getAdWidth.
		TestSupport.await(() -> events.log.contains("dismissScreen"));
		assertEquals("javascript:adwoDoBannerRestoreComplete();", shadowOf(banner).getLastLoadedUrl());
		assertEquals(view.getAdWidth(), banner.getLayoutParams().width);
		// Records pair the key adId=tag=0 with the key tag, whose value is publisher id,
		// recordInfix and ad id joined by "=".
		assertTrue(activity.getSharedPreferences(AdFileUtils.RECORDS, 0).contains("1000=welcome=0"));
		assertEquals(TestSupport.PID + "=" + AdConstants.recordInfix + "=1000",
				activity.getSharedPreferences(AdFileUtils.RECORDS, 0).getString("welcome", null));
	}
}
