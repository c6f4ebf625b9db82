/*
 * Places a banner AdwoAdView for the core listener and reports one outcome per request. handle()
 * gets the config interface, activity and config center through weak references. It starts the
 * request timer and adds the view only for ad type 2, and only when other sizes are allowed or the
 * configured size is 0. The view's callbacks, the timeout and handle()'s own failure branches all
 * lead to sendResult, which stops the timer and reports the outcome. clearCache() tears the view
 * down afterwards.
 */
package com.adsmogo.adapters.sdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.L;
import com.elrivo.adwoad.AdListener;
import com.elrivo.adwoad.AdwoAdView;
import com.elrivo.adwoad.ErrorCode;

import java.lang.ref.WeakReference;

public class AdwoAdapter extends AdsMogoAdapter implements AdListener {

	private AdwoAdView adView;
	private AdsMogoConfigInterface adsMogoConfigInterface;
	private Activity activity;
	private AdsMogoConfigCenter configCenter;

	public AdwoAdapter(AdsMogoConfigInterface adsMogoConfInterface, Ration ration) {
		super(adsMogoConfInterface, ration);
	}
	
	/**
	 * Returns silently when any reference or the config center is missing, and in that case no
	 * timer is started and nothing is reported.
	 */
	public void handle() {
		adsMogoConfigInterface = (AdsMogoConfigInterface) adsMogoConfigInterfaceReference.get();
		if (adsMogoConfigInterface == null) {
			return;
		}
		WeakReference<Activity> activityReference = adsMogoConfigInterface
				.getActivityReference();
		if (activityReference == null) {
			return;
		}
		activity = activityReference.get();
		if (activity == null) {
			return;
		}
		
		configCenter = adsMogoConfigInterface.getAdsMogoConfigCenter();
		if (configCenter == null) {
			return;
		}
		
		try{
			AdwoAdView.setAggChannelId((byte)3);

			int adsType = configCenter.getAdType();
			if (adsType == 2) {
				// Started before the view exists. Each failure exit below stops it through
				// sendResult, and after a success a listener callback or requestTimeOut stops it.
				startTimer();
				// 广告内容将占屏幕宽度
				AdwoAdView.setBannerMatchScreenWidth(true);
				adView = new AdwoAdView(activity, getRation().key,
						getRation().testmodel, 0);
				if (adsMogoConfigInterface.getIsOtherSizes() || configCenter.getAdSize() == 0){
					// The listener is attached only in this branch, so a view refused for its size
					// never delivers callbacks.
					adView.setListener(this);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
					adsMogoConfigInterface.addMogoView(adView,layoutParams);
				}else{
					L.e("AdsMOGO SDK","adwo nonsupport adsize");
					sendResult(false, null);
					return;
				}	
			} else {
				L.e("AdsMOGO SDK","nonsupport type");
				sendResult(false, null);
				return;
			}
		}catch (Exception e) {
			sendResult(false, adView);
		}
	}

	public void finish() {
		adsMogoCoreListener = null;
		L.d("AdsMOGO SDK","AdWo finish");
		
	}

	@Override
	public void clearCache(){
		try {
			L.d("AdsMOGO SDK", "adwo clear clearCache");
			if (adView != null) {

				// Only the first WebView child is cleared and destroyed; the loop breaks after it.
				for (int i = 0; i < adView.getChildCount(); i++) {
					View child = adView.getChildAt(i);
					if (child instanceof WebView) {
						((WebView) adView.getChildAt(i)).removeAllViews();
						((WebView) adView.getChildAt(i)).destroy();
						L.d("AdsMOGO SDK", "adwo clear webview");
						break;
					}
				}
				adView.removeAllViews();
				adView = null;
			}
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "adwo clear webview e:" + e.getMessage());
		}
		super.clearCache();
	}
	
	public Ration click() {
		return getRation();
	}

	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK","AdWo Time out");
		sendResult(false,adView);
	}

	/**
	 * Clearing adsMogoCoreListener after a report makes the first report win: after a success, a
	 * later timeout or failure finds no listener and reports nothing. If the activity is
	 * finishing, nothing is reported and the listener is kept.
	 */
	private void sendResult(boolean isSucceed,ViewGroup adView){
		shoutdownTimer();
		if (activity == null) {
			return;
		}
		if ((!activity.isFinishing()) && (adsMogoCoreListener != null)) {
		  if(!isSucceed) {
			adsMogoCoreListener.requestAdFail(adView);
		}
		else {			
			adsMogoCoreListener.requestAdSuccess(adView,33);
		}
		adsMogoCoreListener = null;
	    }	
	}
	
	@Override
	public void onDismissScreen() {
	}
	@Override
	public void onFailedToReceiveAd(AdwoAdView view, ErrorCode code) {
		if (activity == null) {
			return;
		}
		if ((!activity.isFinishing())){
			sendResult(false,adView);
		}	
	}
	@Override
	public void onPresentScreen() {
	}
	@Override
	public void onReceiveAd(AdwoAdView view) {
		// Reports the adapter's own adView field, not the view passed to the callback.
		sendResult(true,adView);		
	}

}
