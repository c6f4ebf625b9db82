/*
 * Loads a full-screen ad for interstitial requests and shows it later on demand. handle() starts
 * the full-screen timer and builds an AdDisplay with this adapter as its listener. It then applies
 * the form and content type chosen through the static setters and calls prepareAd().
 * onLoadAdComplete reports a ready ad, while load failures and the timeout report failure, and
 * onReceiveAd only logs. showInterstitialAd() later calls displayAd() only when the interstitial
 * core supplies a root view, and onAdDismiss reports the close.
 */
package com.adsmogo.adapters.sdk;

import android.app.Activity;
import android.view.View;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.interstitial.AdsMogoInterstitialCore;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.L;
import com.elrivo.adwoad.AdDisplay;
import com.elrivo.adwoad.AdwoAdView;
import com.elrivo.adwoad.ErrorCode;
import com.elrivo.adwoad.FullScreenAdListener;

import java.lang.ref.WeakReference;

public class AdwoInterstitialAdapter extends AdsMogoAdapter implements FullScreenAdListener {
	private AdDisplay ad;
	private AdsMogoConfigInterface adsMogoConfigInterface;
	private AdsMogoConfigCenter configCenter;
	/**
	 * handle() passes each constant's ordinal() as the byte value, so ADWO_FS_INTERCEPT sends 0,
	 * ADWO_FS_ENTRY 1 and ADWO_FS_TRANSPOSITION 2. Reordering these constants changes what is
	 * requested.
	 */
	public static enum ADWODesireAdForm{ ADWO_FS_INTERCEPT, ADWO_FS_ENTRY, ADWO_FS_TRANSPOSITION};
	public static enum ADWODesireAdTYPE{ADWO_FS_TYPE_ALL, ADWO_FS_TYPE_APP_FUN, ADWO_FS_TYPE_NO_APP_FUN};
	/**
	 * These are static, so a choice made through the setters applies to every adapter created
	 * afterwards until it is changed. When a value is null, handle() falls back to its defaults.
	 */
	private static ADWODesireAdForm adwoDisplayerForm;
	private static ADWODesireAdTYPE adwoDisplayerType;
	final int SPLASH_AD_REQUEST = 0x0a;
	public static void setAdwoDisplayerForm(ADWODesireAdForm adwoDisplayerForm) {
		AdwoInterstitialAdapter.adwoDisplayerForm = adwoDisplayerForm;
	}

	public static void setAdwoDisplayerType(ADWODesireAdTYPE adwoDisplayerType) {
		AdwoInterstitialAdapter.adwoDisplayerType = adwoDisplayerType;
	}

	public AdwoInterstitialAdapter(AdsMogoConfigInterface adsMogoConfInterface,
			Ration ration) {
		super(adsMogoConfInterface, ration);
	}

	public void handle() {
		adsMogoConfigInterface = (AdsMogoConfigInterface) adsMogoConfigInterfaceReference.get();
		if (adsMogoConfigInterface == null) {
			return;
		}
		WeakReference<Activity> activityReference = adsMogoConfigInterface.getActivityReference();
		if (activityReference == null) {
			return;
		}
		Activity activity = activityReference.get();
		if (activity == null) {
			return;
		}
		configCenter = adsMogoConfigInterface
				.getAdsMogoConfigCenter();
		if (configCenter == null) {
			return;
		}
		
		try {
			AdwoAdView.setAggChannelId((byte)3);
		
			int adsType = configCenter.getAdType();
			if (adsType == 128) {
				// If startFullTimer throws, the ordinary timer is started instead, so the request
				// still has a timeout.
				try {
					startFullTimer();
				} catch (Exception e) {
					startTimer();
				}
				ad = new AdDisplay(activity, getRation().key,
						getRation().testmodel, this);

				// 设定所需广告类型: the app's choice, else the intercept form (0)
				ad.setDesireAdForm((byte) (adwoDisplayerForm == null ? AdDisplay.ADWO_FS_INTERCEPT : adwoDisplayerForm.ordinal()));

				// 设定广告内容类型: the app's choice, else all types (0)
				ad.setDesireAdType((byte) (adwoDisplayerType == null ? AdDisplay.ADWO_FS_TYPE_ALL : adwoDisplayerType.ordinal()));
				// prepareAd() only starts loading; success is reported later from
				// onLoadAdComplete, not here.
				ad.prepareAd();
				L.d("FullScreenActivity", "onCreate");
			} else {
				L.e("AdsMOGO SDK", "nonsupport type");
				sendInterstitialRequestResult(false);
				return;
			}

		} catch (Exception e) {
			sendInterstitialRequestResult(false);
		}
	}

	@Override
	public void onReceiveAd() {
		L.d_developer("AdsMOGO SDK","AdWo onReceiveAd");
	}

	@Override
	public void onFailedToReceiveAd(ErrorCode errorCode) {
		L.d("AdsMOGO SDK","AdWo failure, code is " + errorCode.getErrorString());
		sendInterstitialRequestResult(false);
	}

	public void finish() {
		adsMogoCoreListener = null;
		L.d("AdsMOGO SDK","AdWo finish");
	}

	public Ration click() {
		return getRation();
	}

	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK","AdWo Time out");
		sendInterstitialRequestResult(false);
	}

	@Override
	public void showInterstitialAd() {
		// Reads the field set in handle(), so this must only be called after handle() has found a
		// config interface.
		WeakReference<Activity> activityReference = adsMogoConfigInterface.getActivityReference();
		if (activityReference == null) {
			return;
		}
		Activity activity = activityReference.get();
		if (activity == null|| activity.isFinishing()) {
			return;
		}
		super.showInterstitialAd();
		AdsMogoInterstitialCore core = (AdsMogoInterstitialCore) this.adsMogoInterstitialCoreReference.get();
		if (core != null) {
			View rootView = core.onInterstitialGetView();
			if (rootView != null) {
				// displayAd() runs only when the core returns a non-null root view. Otherwise, or
				// when the core is gone, the show is reported as a failed request.
				ad.displayAd();
				sendInterstitialShowSucceed();
				return;
			}
		}
		sendInterstitialRequestResult(false);
	}

	@Override
	public void onAdDismiss() {
		L.i("AdsMOGO SDK", "adwo onAdDismiss");
		sendInterstitialCloseed(false);	
		}

	@Override
	public void onLoadAdComplete() {
		L.i("AdsMOGO SDK", "adwo onLoadAdComplete");
		sendInterstitialRequestResult(true);		
	}
	
}
