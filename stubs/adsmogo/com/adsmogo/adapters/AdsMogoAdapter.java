/*
 * Plain stand-in for the mediation host's adapter base class. One timer at a time calls
 * requestTimeOut on the main Looper; interstitial reports go to the core the host set, if any.
 */
package com.adsmogo.adapters;

import android.os.Handler;
import android.os.Looper;

import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.interstitial.AdsMogoInterstitialCore;
import com.adsmogo.model.obj.Ration;

import java.lang.ref.WeakReference;

public abstract class AdsMogoAdapter {
	/** Timeouts in milliseconds: banner, full screen, splash. */
	public static long timeOut = 30000, fullTimeOut = 60000, splashTimeOut = 5000;

	protected WeakReference<AdsMogoConfigInterface> adsMogoConfigInterfaceReference;
	protected WeakReference<AdsMogoInterstitialCore> adsMogoInterstitialCoreReference =
			new WeakReference<AdsMogoInterstitialCore>(null);
	protected AdsMogoCoreListener adsMogoCoreListener;
	private final Ration ration;
	private Handler handler;
	private final Runnable timeOutRunnable = new Runnable() {
		public void run() {
			requestTimeOut();
		}
	};

	public AdsMogoAdapter(AdsMogoConfigInterface adsMogoConfigInterface, Ration ration) {
		adsMogoConfigInterfaceReference = new WeakReference<AdsMogoConfigInterface>(adsMogoConfigInterface);
		this.ration = ration;
	}

	public abstract void handle();

	public abstract void finish();

	public abstract Ration click();

	public Ration getRation() {
		return ration;
	}

	public void setAdsMogoCoreListener(AdsMogoCoreListener adsMogoCoreListener) {
		this.adsMogoCoreListener = adsMogoCoreListener;
	}

	public void setAdsMogoInterstitialCore(AdsMogoInterstitialCore core) {
		adsMogoInterstitialCoreReference = new WeakReference<AdsMogoInterstitialCore>(core);
	}

	/** Called on the main Looper when the armed timer runs out. */
	public void requestTimeOut() {
	}

	public void showInterstitialAd() {
	}

	public void clearCache() {
	}

	protected void startTimer() {
		arm(timeOut);
	}

	protected void startFullTimer() {
		arm(fullTimeOut);
	}

	protected void startSplashTimer() {
		arm(splashTimeOut);
	}

	private void arm(long delay) {
		shoutdownTimer();
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		handler.postDelayed(timeOutRunnable, delay);
	}

	protected void shoutdownTimer() {
		if (handler != null) {
			handler.removeCallbacks(timeOutRunnable);
		}
	}

	/** Also stops the timer, so a loaded interstitial does not time out later. */
	protected void sendInterstitialRequestResult(boolean isSucceed) {
		shoutdownTimer();
		AdsMogoInterstitialCore core = adsMogoInterstitialCoreReference.get();
		if (core != null) {
			core.onInterstitialRequestResult(isSucceed);
		}
	}

	protected void sendInterstitialShowSucceed() {
		AdsMogoInterstitialCore core = adsMogoInterstitialCoreReference.get();
		if (core != null) {
			core.onInterstitialShowSucceed();
		}
	}

	protected void sendInterstitialCloseed(boolean isClose) {
		AdsMogoInterstitialCore core = adsMogoInterstitialCoreReference.get();
		if (core != null) {
			core.onInterstitialClose(isClose);
		}
	}
}
