/*
 * Plain stand-in for the mediation host, under Robolectric: one instance hosts one adapter as its
 * config, listener and interstitial core, and prints each report on a line.
 */
package com.elrivo.adwoad.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adapters.AdsMogoCoreListener;
import com.adsmogo.adapters.sdk.AdwoAdapter;
import com.adsmogo.adapters.sdk.AdwoInterstitialAdapter;
import com.adsmogo.adapters.sdk.AdwoSplashAdapter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.interstitial.AdsMogoInterstitialCore;
import com.adsmogo.model.obj.Ration;
import com.elrivo.adwoad.AdDisplay;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowSystemClock;

public final class MogoHost implements AdsMogoConfigInterface, AdsMogoCoreListener, AdsMogoInterstitialCore {
	/** The reports as printed, less the adapter's name. */
	public final List<String> log = new ArrayList<String>();
	/** The view of the last requestAdSuccess or requestAdFail. */
	public ViewGroup view;
	private final Activity activity;
	private final AdsMogoConfigCenter center;
	private String name;

	/** A host that asks for the given ad type and size, and for no other size. */
	public MogoHost(Activity activity, int adType, int adSize) {
		this.activity = activity;
		center = new AdsMogoConfigCenter(adType, adSize);
	}

	/** Runs a banner, an interstitial and a splash in turn. */
	public static void run(Activity activity, String publisherId) throws InterruptedException {
		new MogoHost(activity, 2, 0).play(AdwoAdapter::new, publisherId);
		new MogoHost(activity, 128, 0).play(AdwoInterstitialAdapter::new, publisherId);
		// The SDK takes one full-screen request in 20 s.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
		new MogoHost(activity, 1, 0).play(AdwoSplashAdapter::new, publisherId);
	}

	/** Runs one adapter until it reports, shows a loaded interstitial, closes the ad shown and ends. */
	private void play(BiFunction<AdsMogoConfigInterface, Ration, AdsMogoAdapter> make, String publisherId) throws InterruptedException {
		AdsMogoAdapter adapter = handle(make, publisherId);
		await(() -> !log.isEmpty());
		if (log.contains("interstitial result true")) {
			adapter.showInterstitialAd();
		}
		back(activity);
		adapter.finish();
		adapter.clearCache();
	}

	/** Builds the adapter on this host with a test ration keyed by the publisher id, and calls handle. */
	public AdsMogoAdapter handle(BiFunction<AdsMogoConfigInterface, Ration, AdsMogoAdapter> make, String publisherId) {
		Ration ration = new Ration();
		ration.key = publisherId;
		ration.testmodel = true;
		AdsMogoAdapter adapter = make.apply(this, ration);
		name = adapter.getClass().getSimpleName();
		adapter.setAdsMogoCoreListener(this);
		adapter.setAdsMogoInterstitialCore(this);
		adapter.handle();
		return adapter;
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	public static boolean await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** The full-screen ad shown over the activity, or null. */
	public static AdDisplay shown(Activity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		View last = content.getChildAt(content.getChildCount() - 1);
		return last instanceof AdDisplay ? (AdDisplay) last : null;
	}

	/** Presses back on the shown full-screen ad, if there is one. */
	public static void back(Activity activity) {
		AdDisplay ad = shown(activity);
		if (ad != null) {
			ad.getChildAt(0).onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
	}

	private void report(String line) {
		System.out.println(name + ": " + line);
		log.add(line);
	}

	public WeakReference<Activity> getActivityReference() { return new WeakReference<Activity>(activity); }
	public AdsMogoConfigCenter getAdsMogoConfigCenter() { return center; }
	public boolean getIsOtherSizes() { return false; }
	public void addMogoView(View view, RelativeLayout.LayoutParams layoutParams) { activity.addContentView(view, layoutParams); }
	public void requestAdSuccess(ViewGroup adView, int adType) { view = adView; report("requestAdSuccess " + adType); }
	public void requestAdFail(ViewGroup adView) { view = adView; report("requestAdFail"); }
	public void playEnd() { report("playEnd"); }
	public void ErrorPlayEnd() { report("ErrorPlayEnd"); }
	public View onInterstitialGetView() { return activity.findViewById(android.R.id.content); }
	public void onInterstitialRequestResult(boolean isSucceed) { report("interstitial result " + isSucceed); }
	public void onInterstitialShowSucceed() { report("interstitial show"); }
	public void onInterstitialClose(boolean isClose) { report("interstitial close " + isClose); }
}
