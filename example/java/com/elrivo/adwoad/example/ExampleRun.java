package com.elrivo.adwoad.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elrivo.adserver.AdServer;
import com.elrivo.adwoad.AdDisplay;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Starts the example app under Robolectric, its host here, against the ad server stand-in on
 * 127.0.0.1:18080 with the ads in example/ads, and prints what happens.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
	@Test
	public void run() throws Exception {
		AdServer server = new AdServer(new File("example/ads"), 18080, ExampleActivity.PUBLISHER_ID);
		server.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		runFor(3);
		System.out.println("layout banner holds " + page(activity.layoutBanner) + "; code banner holds " + page(activity.codeBanner)
				+ "; keywords the server got: " + server.lastKeywords);

		// A tap on the banner's link opens the in-ad browser; its close button saves the show records.
		WebView banner = (WebView) activity.layoutBanner.getChildAt(0);
		shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, "http://127.0.0.1:18080/files/welcome.html");
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
		View browser = windows.get(windows.size() - 1);
		System.out.println("browser open: " + page((ViewGroup) ((ViewGroup) browser).getChildAt(0)));
		browser.findViewById(600).performClick();
		System.out.println("browser closed: " + !((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews().contains(browser));

		activity.interstitial.setDesireAdForm(AdDisplay.ADWO_FS_INTERCEPT);
		activity.interstitial.prepareAd();
		runFor(3);
		activity.interstitial.displayAd();
		System.out.println("interstitial shown: " + (activity.interstitial.getParent() != null) + ", page " + page(activity.interstitial));
		MogoHost.back(activity);

		for (int i = 0; i < 2; i++) {
			// The SDK takes one full-screen request in 20 s: let the clock pass them.
			ShadowSystemClock.advanceBy(Duration.ofSeconds(21));
			activity.entry.setDesireAdForm(AdDisplay.ADWO_FS_ENTRY);
			activity.entry.prepareAd();
			runFor(3);
		}
		activity.entry.displayAd();
		System.out.println("entry shown: " + (activity.entry.getParent() != null) + ", page " + page(activity.entry));
		MogoHost.back(activity);

		ShadowSystemClock.advanceBy(Duration.ofSeconds(21));
		MogoHost.run(activity, ExampleActivity.PUBLISHER_ID);
		runFor(31);
		System.out.println("records the server got: " + server.records);
		server.stop();
	}

	// Lets the app run: the main looper's clock goes on with the real one.
	private static void runFor(int seconds) throws InterruptedException {
		for (int i = 0; i < seconds * 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
	}

	private static String page(ViewGroup view) {
		for (int i = 0; i < view.getChildCount(); i++) {
			View child = view.getChildAt(i);
			if (child instanceof WebView) {
				return ((WebView) child).getUrl();
			}
		}
		return "nothing";
	}
}
