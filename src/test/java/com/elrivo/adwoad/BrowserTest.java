/*
 * Robolectric tests for FullScreenAdWindow, the in-app browser that banner and full-screen ad
 * links open. The tests also cover the JavaScript dialogs, the adwo bridge binding and pinch zoom
 * on the ad pages. The browser is a process-wide singleton reached through getInstance, so setUp
 * clears its static instance field. Whether the window is shown is read from the views held by the
 * shadow window manager. Records are read from the RECORDS shared preferences after the browser
 * closes. The private helpers drive dialog buttons and multi-touch events, and spy on zoom calls
 * through a proxy provider.
 */
package com.elrivo.adwoad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewProvider;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
	/**
	 * An http url, which shouldOverrideUrlLoading takes into the browser, unlike the tel: link the
	 * tests also try.
	 */
	private static final String LANDING = "http://127.0.0.1/offer";
	private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
	private Activity activity;
	private final TestSupport.Events events = new TestSupport.Events();
	/**
	 * Ordered log of dialog clicks and result answers, cleared for each page.
	 */
	private final List<String> answers = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		TestSupport.reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The browser is one per process; each test builds its own over its own Activity.
		ReflectionHelpers.setStaticField(FullScreenAdWindow.class, "instance", null);
	}

	@Test
	public void bannerLinkOpensBrowserOverActivityAndCloseSavesRecords() throws Exception {
		AdwoAdView view = new AdwoAdView(activity, TestSupport.PID, true, 30);
		view.setListener(events);
		activity.setContentView(view);
		assertTrue(TestSupport.await(view::hasAd));
		WebViewClient client = shadowOf(view.adView).getWebViewClient();
		// The client returns false for tel:, leaving the link to the WebView, and true for the
		// http landing url, which opens the browser.
		assertFalse(client.shouldOverrideUrlLoading(view.adView, "tel:10086"));
		assertTrue(client.shouldOverrideUrlLoading(view.adView, LANDING));
		FullScreenAdWindow window = FullScreenAdWindow.getInstance(activity);
		assertTrue(windowViews().contains(window.windowContainer));
		// While the browser shows, the page is told orientation 0 and the Activity is locked to
		// portrait. Closing the browser puts the Activity back to unspecified.
		assertEquals("javascript:adwoFSAdOrientationChanged(0);", shadowOf(window.webView).getLastLoadedUrl());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertEquals("[receive, present]", events.log.toString());

		window.closeButton.performClick();
		assertFalse(windowViews().contains(window.windowContainer));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
		// The browser was opened from the banner's ad 1000, tag welcome.
		assertRecords("1000", "welcome");
	}

	@Test
	public void fullScreenAdLinkOpensBrowserAndBackKeyClosesIt() throws Exception {
		AdWebView ad = fullScreenAd();
		WebViewClient client = shadowOf(ad).getWebViewClient();
		assertFalse(client.shouldOverrideUrlLoading(ad, "tel:10086"));
		assertTrue(client.shouldOverrideUrlLoading(ad, LANDING));
		FullScreenAdWindow window = FullScreenAdWindow.getInstance(activity);
		assertTrue(windowViews().contains(window.windowContainer));

		// With no history behind the page, the back key closes the window, in contrast to the
		// history test below.
		window.webView.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertFalse(windowViews().contains(window.windowContainer));
		assertRecords("2000", "spring");
	}

	@Test
	public void browserButtonsActOnItsPageAndFollowHistory() {
		// Opens the browser directly, with no ad behind it.
		AdController.openLandingPage(activity, LANDING, "1", "t");
		FullScreenAdWindow window = FullScreenAdWindow.getInstance(activity);
		ShadowWebView page = shadowOf(window.webView);
		page.getWebViewClient().onPageFinished(window.webView, LANDING);
		assertFalse(window.webView.getSettings().getBlockNetworkImage());
		// Builds two history entries on the shadow. doUpdateVisitedHistory then makes the window
		// recompute its buttons: on the second entry back is shown and forward is hidden.
		page.pushEntryToHistory(LANDING);
		page.pushEntryToHistory(LANDING + 2);
		page.getWebViewClient().doUpdateVisitedHistory(window.webView, LANDING + 2, false);
		assertEquals(View.VISIBLE, window.backButton.getVisibility());
		assertEquals(View.INVISIBLE, window.forwardButton.getVisibility());
		window.backButton.performClick();
		// Back on the first entry, the buttons swap: back is hidden and forward is shown.
		page.getWebViewClient().doUpdateVisitedHistory(window.webView, LANDING, false);
		assertEquals(View.INVISIBLE, window.backButton.getVisibility());
		assertEquals(View.VISIBLE, window.forwardButton.getVisibility());
		window.forwardButton.performClick();
		// reloadButton is private, so it is read by reflection.
		ReflectionHelpers.<View>getField(window, "reloadButton").performClick();
		assertEquals(1, page.getGoBackInvocations());
		assertEquals(1, page.getGoForwardInvocations());
		assertEquals(1, page.getReloadInvocations());
		// With history behind, the back key goes back.
		window.webView.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertEquals(2, page.getGoBackInvocations());
		assertTrue(windowViews().contains(window.windowContainer));
	}

	@Test
	public void linkWhileActivityFinishesLoadsPageWithoutWindowOrLock() {
		// A finishing Activity still gets the page loaded, but no window is added and the
		// orientation is not locked.
		activity.finish();
		AdController.openLandingPage(activity, LANDING, "1", "t");
		FullScreenAdWindow window = FullScreenAdWindow.getInstance(activity);
		assertEquals(LANDING, shadowOf(window.webView).getLastLoadedUrl());
		assertFalse(windowViews().contains(window.windowContainer));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
	}

	@Test
	public void jsDialogsOfAdPageAndBrowserAnswerThePage() {
		// The same dialog checks run on a banner page and on the browser page.
		answerDialogs(new BannerWebView(new AdState(), activity));
		answerDialogs(FullScreenAdWindow.getInstance(activity).webView);
	}

	@Test
	public void pagesBindTheAdwoObjectFromApi17On() {
		// SDK_INT is overwritten by reflection. The finally block restores it so that later tests
		// see the real level.
		int real = Build.VERSION.SDK_INT;
		try {
			for (int sdk : new int[] {16, 17}) {
				ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
				// Cleared so that the browser page is rebuilt under the faked level.
				ReflectionHelpers.setStaticField(FullScreenAdWindow.class, "instance", null);
				for (WebView page : new WebView[] {new BannerWebView(new AdState(), activity),
						FullScreenAdWindow.getInstance(activity).webView, new AdWebView(activity, new AdInfo())}) {
					// Every kind of page binds the adwo interface at API 17 and none binds it at
					// 16.
					assertEquals(sdk == 17, shadowOf(page).getJavascriptInterface("adwo") != null);
				}
			}
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", real);
		}
	}

	@Test
	public void pinchZoomsBrowserAndFullScreenAd() throws Exception {
		// Each page zooms in once and out once for the pinch gestures below.
		assertEquals("[zoomIn, zoomOut]", pinch(FullScreenAdWindow.getInstance(activity).webView).toString());
		assertEquals("[zoomIn, zoomOut]", pinch(fullScreenAd()).toString());
	}

	private AdWebView fullScreenAd() throws Exception {
		// Prepares an intercept ad, waits for complete, displays the ad and returns its web view.
		AdDisplay display = new AdDisplay(activity, TestSupport.PID, true, events);
		display.setDesireAdForm(AdDisplay.ADWO_FS_INTERCEPT);
		display.prepareAd();
		assertTrue(TestSupport.await(() -> events.log.contains("complete")));
		display.displayAd();
		return display.webView;
	}

	private List<View> windowViews() {
		return ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
	}

	private void assertRecords(String adId, String tag) {
		// The tag maps to publisher id, today's date in AdConstants.dateFormat and ad id. The key
		// adId=tag holds a long that must lie in [0, 10000).
		SharedPreferences records = activity.getSharedPreferences(AdFileUtils.RECORDS, 0);
		assertEquals(TestSupport.PID + "=" + AdConstants.dateFormat.format(new Date()) + "=" + adId,
				records.getString(tag, null));
		long shown = Long.parseLong(records.getString(adId + "=" + tag, null));
		assertTrue(shown >= 0 && shown < 10000);
	}

	/** Alert, confirm and prompt; each answer is logged after the click that should give it. */
	private void answerDialogs(WebView page) {
		WebChromeClient client = shadowOf(page).getWebChromeClient();
		answers.clear();
		// Logs a prompt's string result and "ok" for any other result. Only confirmations reach
		// this receiver; cancels are caught in click as "no".
		JsResult.ResultReceiver log = r -> answers.add(r instanceof JsPromptResult ? ((JsPromptResult) r).getStringResult() : "ok");
		JsResult alert = new JsResult(log), yes = new JsResult(log), no = new JsResult(log), dismissed = new JsResult(log);
		JsPromptResult typed = new JsPromptResult(log), refused = new JsPromptResult(log), left = new JsPromptResult(log);
		// Shows the message in an alert dialog and reports the event handled by returning true.
		assertTrue(client.onJsAlert(page, LANDING, "hi", alert));
		assertEquals("hi", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		click(alert, AlertDialog.BUTTON_POSITIVE);
		assertTrue(client.onJsConfirm(page, LANDING, "ok?", yes));
		click(yes, AlertDialog.BUTTON_POSITIVE);
		client.onJsConfirm(page, LANDING, "ok?", no);
		click(no, AlertDialog.BUTTON_NEUTRAL);
		client.onJsConfirm(page, LANDING, "ok?", dismissed);
		// Button 0 cancels the dialog instead of clicking.
		click(dismissed, 0);
		assertTrue(client.onJsPrompt(page, LANDING, "name?", "ann", typed));
		click(typed, AlertDialog.BUTTON_POSITIVE);
		client.onJsPrompt(page, LANDING, "name?", "ann", refused);
		click(refused, AlertDialog.BUTTON_NEUTRAL);
		client.onJsPrompt(page, LANDING, "name?", "ann", left);
		click(left, 0);
		// The alert's "ok" comes before its click: its result is confirmed without cancel as the
		// alert shows, so its button adds nothing. A confirm or prompt answers on its click.
		// Positive gives "ok" or the prompt's default text "ann", while the neutral button and a
		// cancel both give "no".
		assertEquals("[ok, click, click, ok, click, no, click, no, click, ann, click, no, click, no]", answers.toString());
	}

	/** Clicks the dialog's button, or cancels it for 0; logs "no" if that cancelled the result. */
	private void click(JsResult result, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		answers.add("click");
		if (button == 0) {
			dialog.cancel();
		} else {
			dialog.getButton(button).performClick();
		}
		// Runs work the click posted to the main looper before the result is checked.
		shadowOf(Looper.getMainLooper()).idle();
		if (shadowOf(result).wasCancelled()) {
			answers.add("no");
		}
	}

	/** Fingers 100 px apart spread by 30, close by 10 then 25, lift, move again; returns the zooms. */
	private static List<String> pinch(WebView page) {
		List<String> zooms = new ArrayList<String>();
		Object provider = ReflectionHelpers.getField(page, "mProvider");
		// Swaps the WebView's provider for a proxy that logs each zoom* call and passes every call
		// on to the real provider.
		ReflectionHelpers.setField(page, "mProvider", Proxy.newProxyInstance(WebViewProvider.class.getClassLoader(),
				new Class<?>[] {WebViewProvider.class}, (p, m, args) -> {
					if (m.getName().startsWith("zoom")) {
						zooms.add(m.getName());
					}
					return m.invoke(provider, args);
				}));
		// 261 is ACTION_POINTER_DOWN (5) for pointer index 1 (1 << 8 = 256). The second finger
		// goes down 100 px from the first.
		touch(page, 261, 2, 100);
		touch(page, MotionEvent.ACTION_MOVE, 2, 130);
		touch(page, MotionEvent.ACTION_MOVE, 2, 120);
		touch(page, MotionEvent.ACTION_MOVE, 2, 95);
		// The move after ACTION_UP adds no zoom, as the expected two-entry lists show.
		touch(page, MotionEvent.ACTION_UP, 1, 0);
		touch(page, MotionEvent.ACTION_MOVE, 2, 300);
		return zooms;
	}

	private static void touch(View view, int action, int count, float x) {
		PointerProperties[] ids = new PointerProperties[count];
		PointerCoords[] at = new PointerCoords[count];
		for (int i = 0; i < count; i++) {
			ids[i] = new PointerProperties();
			ids[i].id = i;
			at[i] = new PointerCoords();
			// Pointer i sits at x = i × x, so the distance between the two fingers is the x passed
			// in.
			at[i].x = i * x;
		}
		// Down time and event time are 0, pressure and size 1, and precision 1 by 1.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
	}
}
