/*
 * Drives the banner, interstitial and splash adapters through MogoHost, which records each
 * callback it receives as text in log. Each test builds a host from the type and size values under
 * test, hands it an adapter and the placement id, waits for the log where the answer is
 * asynchronous, and then checks both the log and what sits in the activity's content view. setUp
 * starts the test server, resets SDK state and gives every test a fully shown activity.
 */
package com.adsmogo.adapters.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.elrivo.adwoad.AdwoAdView;
import com.elrivo.adwoad.TestSupport;
import com.elrivo.adwoad.example.MogoHost;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
	private static final String PID = TestSupport.PID;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		TestSupport.reset();
		// setup() drives the activity through create, start and resume; a banner on an activity
		// that was only created never requests, as the timeout test relies on.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void bannerShowsTheServersAdUntilCleared() throws Exception {
		MogoHost host = new MogoHost(activity, 2, 0);
		AdsMogoAdapter adapter = host.handle(AdwoAdapter::new, PID);
		// The server's answer comes back asynchronously, so await polls until the log has an
		// entry.
		assertTrue(MogoHost.await(() -> !host.log.isEmpty()));
		assertEquals("[requestAdSuccess 33]", host.log.toString());
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertSame(content.getChildAt(0), host.view);
		assertTrue(((AdwoAdView) host.view).hasAd());
		// After clearCache the banner view has no children, so the ad view added on success has
		// been removed.
		adapter.clearCache();
		assertEquals(0, host.view.getChildCount());
	}

	@Test
	public void bannerRefusesOtherTypesAndSizes() throws Exception {
		MogoHost interstitial = new MogoHost(activity, 128, 0);
		interstitial.handle(AdwoAdapter::new, PID);
		MogoHost sized = new MogoHost(activity, 2, 1);
		sized.handle(AdwoAdapter::new, PID);
		// Refusals are logged during handle itself, which is why these checks need no await;
		// neither host puts anything into the content view.
		assertEquals("[requestAdFail]", interstitial.log.toString());
		assertEquals("[requestAdFail]", sized.log.toString());
		assertEquals(0, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
	}

	@Test
	public void bannerFailsOnServerErrorAndTimeout() throws Exception {
		MogoHost unknown = new MogoHost(activity, 2, 0);
		unknown.handle(AdwoAdapter::new, TestSupport.UNKNOWN_PID);
		assertTrue(MogoHost.await(() -> !unknown.log.isEmpty()));
		assertTrue(unknown.view instanceof AdwoAdView);
		// On an activity not yet shown the banner never requests, so the host's timer runs out.
		MogoHost hidden = new MogoHost(Robolectric.buildActivity(Activity.class).create().get(), 2, 0);
		hidden.handle(AdwoAdapter::new, PID);
		// idleFor advances the main looper's clock by the host's timeout, so its timer fires
		// without a real wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdsMogoAdapter.timeOut));
		assertEquals("[requestAdFail]", unknown.log.toString());
		assertEquals("[requestAdFail]", hidden.log.toString());
		// Even a failed banner leaves the host holding an AdwoAdView.
		assertTrue(hidden.view instanceof AdwoAdView);
	}

	@Test
	public void interstitialIsLoadedShownAndClosed() throws Exception {
		MogoHost host = new MogoHost(activity, 128, 0);
		AdsMogoAdapter adapter = host.handle(AdwoInterstitialAdapter::new, PID);
		assertTrue(MogoHost.await(() -> !host.log.isEmpty()));
		adapter.showInterstitialAd();
		assertNotNull(MogoHost.shown(activity));
		MogoHost.back(activity);
		assertNull(MogoHost.shown(activity));
		// The log order shows the load result, then the show, then the close caused by back.
		assertEquals("[interstitial result true, interstitial show, interstitial close false]", host.log.toString());
	}

	@Test
	public void interstitialFailsOnOtherTypesAndServerError() throws Exception {
		MogoHost banner = new MogoHost(activity, 2, 0);
		banner.handle(AdwoInterstitialAdapter::new, PID);
		MogoHost unknown = new MogoHost(activity, 128, 0);
		unknown.handle(AdwoInterstitialAdapter::new, TestSupport.UNKNOWN_PID);
		// Only the unknown placement is awaited, because the refusal of the wrong type is logged
		// synchronously.
		assertTrue(MogoHost.await(() -> !unknown.log.isEmpty()));
		assertEquals("[interstitial result false]", banner.log.toString());
		assertEquals("[interstitial result false]", unknown.log.toString());
	}

	/** Shows a splash: the first request finds no entry ad and caches the server's, the next shows it. */
	private AdsMogoAdapter splash(MogoHost host) throws Exception {
		MogoHost first = new MogoHost(activity, 1, 0);
		first.handle(AdwoSplashAdapter::new, PID);
		// With no entry ad cached the first splash ends at once with ErrorPlayEnd; the server's
		// entry ads are then written under adwo/entry, which the next await waits for.
		assertEquals("[ErrorPlayEnd]", first.log.toString());
		File entry = new File(Environment.getExternalStorageDirectory(), "adwo/entry");
		assertTrue(MogoHost.await(() -> new File(entry, "3000/evening/object.temp").exists()
				&& new File(entry, "3001/morning/object.temp").exists()));
		ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
		AdsMogoAdapter adapter = host.handle(AdwoSplashAdapter::new, PID);
		assertEquals("[requestAdSuccess 33]", host.log.toString());
		assertNotNull(MogoHost.shown(activity));
		return adapter;
	}

	@Test
	public void splashShowsTheCachedEntryAdUntilDismissed() throws Exception {
		MogoHost host = new MogoHost(activity, 1, 0);
		splash(host);
		MogoHost.back(activity);
		assertNull(MogoHost.shown(activity));
		assertEquals("[requestAdSuccess 33, playEnd]", host.log.toString());
	}

	@Test
	public void splashTimeoutDismissesTheAd() throws Exception {
		MogoHost host = new MogoHost(activity, 1, 0);
		// The SDK answers a splash request at once, so the host's timeout comes while it shows.
		AdsMogoAdapter adapter = splash(host);
		adapter.requestTimeOut();
		// A completion that comes after the timeout shows nothing.
		((AdwoSplashAdapter) adapter).onLoadAdComplete();
		assertNull(MogoHost.shown(activity));
		assertEquals("[requestAdSuccess 33, ErrorPlayEnd]", host.log.toString());
	}
}
