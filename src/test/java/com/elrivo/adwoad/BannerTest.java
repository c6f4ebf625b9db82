package com.elrivo.adwoad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {
	private Activity activity;
	private final TestSupport.Events events = new TestSupport.Events();

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		TestSupport.reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void bannerMadeInCodeShowsTheServersAd() throws Exception {
		AdwoAdView view = new AdwoAdView(activity, TestSupport.PID, true, 30);
		view.setListener(events);
		activity.setContentView(view);
		assertTrue(TestSupport.await(() -> !events.log.isEmpty()));
		assertEquals("[receive]", events.log.toString());
		assertTrue(view.hasAd());
		assertEquals("http://127.0.0.1:18080/files/welcome.html", view.adView.config.adId);
		assertEquals(view.adView, view.getChildAt(0));
	}
}
