package com.elrivo.adwoad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FullScreenTest {
	private Activity activity;
	private final TestSupport.Events events = new TestSupport.Events();

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		TestSupport.reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void interstitialIsPreparedShownAndDismissed() throws Exception {
		AdDisplay display = new AdDisplay(activity, TestSupport.PID, true, events);
		display.setDesireAdForm(AdDisplay.ADWO_FS_INTERCEPT);
		display.prepareAd();
		assertTrue(TestSupport.await(() -> events.log.contains("complete")));
		assertEquals("[receive, complete]", events.log.toString());
		assertTrue(display.currentAd.adId, display.currentAd.adId.startsWith("file://" + AdConstants.adResourceDir + "2000/spring/index.html?w="));
		assertTrue(new File(AdConstants.adResourceDir + "2000/spring/index.html").exists());

		display.displayAd();
		assertEquals(activity.findViewById(android.R.id.content), display.getParent());
		assertNotNull(display.webView);
		display.webView.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(display.getParent());
		assertEquals("[receive, complete, dismiss]", events.log.toString());
	}
}
