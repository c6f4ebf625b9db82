/*
 * Runs a splash ad. handle() starts the splash timer and prepares an entry-form AdDisplay of all
 * content types, and onLoadAdComplete displays it and reports success. The ad's dismissal ends
 * play through sendPlayEnd, while a load failure, the timeout or an exception in handle() reports
 * an error instead. Every report path except a successful sendResult clears adsMogoCoreListener,
 * so after a success the listener still receives playEnd when the shown ad is dismissed. finish()
 * and the timeout dismiss and drop the display, so a later load completion does nothing.
 */
package com.adsmogo.adapters.sdk;

import android.app.Activity;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.L;
import com.elrivo.adwoad.AdDisplay;
import com.elrivo.adwoad.AdwoAdView;
import com.elrivo.adwoad.ErrorCode;
import com.elrivo.adwoad.FullScreenAdListener;

import java.io.File;
import java.lang.ref.WeakReference;

public class AdwoSplashAdapter extends AdsMogoAdapter implements FullScreenAdListener {
	private AdDisplay display;
	private AdsMogoConfigInterface adsMogoConfigInterface;
	private Activity activity;
	private AdsMogoConfigCenter configCenter;
	boolean isSucces=false;
	public AdwoSplashAdapter(AdsMogoConfigInterface adsMogoConfInterface,
			Ration ration) {
		super(adsMogoConfInterface, ration);
	}

	public void handle() {
		L.d("AdsMOGO SDK", "adwo splash handle");
		
		try {
			isSucces = false;
			adsMogoConfigInterface = (AdsMogoConfigInterface) this.adsMogoConfigInterfaceReference.get();
			if (adsMogoConfigInterface == null) {
				return;
			}
			WeakReference<Activity> activityReference = adsMogoConfigInterface.getActivityReference();
			if (activityReference == null) {
				return;
			}
			activity = activityReference.get();
			if (activity == null) {
				return;
			}
			configCenter = adsMogoConfigInterface
					.getAdsMogoConfigCenter();
			if (configCenter == null) {
				return;
			}
			
			// The timer starts before the display is built, so an exception thrown by the SDK
			// calls below reaches the catch, which stops it.
			startSplashTimer();
			AdwoAdView.setAggChannelId((byte)3);
			display = new AdDisplay(activity, getRation().key,
					getRation().testmodel, this);
			// 设定所需广告类型
			display.setDesireAdForm(AdDisplay.ADWO_FS_ENTRY);
			// 设定广告内容类型
			display.setDesireAdType(AdDisplay.ADWO_FS_TYPE_ALL);
			display.prepareAd();
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "adwo splash err"+e);
			shoutdownTimer();
			// This path calls requestAdFail(null) directly rather than ErrorPlayEnd, and then
			// clears the listener.
			if (adsMogoCoreListener != null) {
				adsMogoCoreListener.requestAdFail(null);
			}
			adsMogoCoreListener = null;
		}
	}
	
	/**
	 * time out
	 */
	@Override
	public void requestTimeOut() {
		super.requestTimeOut();
		L.e("AdsMOGO SDK","AdWo splash Time out");	
		// ErrorPlayEnd is reported before the pending display is dismissed and dropped, so the
		// dismissal's onAdDismiss finds no listener to report playEnd to.
		sendErrorPlayEnd();
		if(display!=null) {
			display.dismiss();
			display=null;
		}
	}

	public Ration click() {
		return null;
	}
	
	public void finish() {
		L.d("AdsMOGO SDK","adwoSplash finish");
		
		if(display!=null) {
			display.dismiss();
			display=null;
		}
		
		if (adsMogoCoreListener != null) {			
			adsMogoCoreListener = null;
		}
	}
	
	@Override
	public void onAdDismiss() {
		L.d("AdsMOGO SDK", "adwo splash onSplashDismiss");			
		sendPlayEnd();
	}
	
	@Override
	public void onFailedToReceiveAd(ErrorCode errorCode) {	
		L.e("AdsMOGO SDK","adwo splash onFailedToReceiveAd: " + errorCode);
		sendResult(false);
	}

	@Override
	public void onLoadAdComplete() {
		L.d_developer("AdsMOGO SDK","adwo splash onLoadAdComplete");
		shoutdownTimer();
		// A completion that comes after a timeout or finish has no display left to show.
		if (display == null) {
			return;
		}
		display.displayAd();
		sendResult(true);
	}

	@Override
	public void onReceiveAd() {
		L.i("AdsMOGO SDK","adwo splash onReceiveAd");			
	}


	
	/**
	 * Deletes a file or a whole directory tree. Children are deleted before their directory,
	 * because File.delete() fails on a non-empty directory. A directory whose listing is null or
	 * empty is deleted directly, and the return values of delete() are ignored.
	 */
	public void DeleteFile( File file )
	{
		if( !file.exists() )
		{
			return ;
		}
		if( file.isFile() )
		{
			file.delete();
			return ;
		}
		if( file.isDirectory() )
		{
			File[] childFile = file.listFiles();
			if( childFile == null || childFile.length == 0 )
			{
				file.delete();
				return ;
			}
			for( File child: childFile )
			{
				DeleteFile( child );
			}
			file.delete();
		}
	}
	
	/**
	 * send state {AdsMogoListener#adsMogoCoreListener}
	 */
	public void sendResult(boolean isSuccess){
		// The timer is stopped even when no listener is left. A failure goes through
		// sendErrorPlayEnd, which clears the listener, while a success keeps it for the later
		// playEnd.
		shoutdownTimer();
		if (adsMogoCoreListener != null) {
			if(isSuccess) {
				adsMogoCoreListener.requestAdSuccess(null, 33);
			}
			else {
				sendErrorPlayEnd();
			}
		}
	}
	
	public void sendPlayEnd(){
		shoutdownTimer();
		if (adsMogoCoreListener != null) {
			adsMogoCoreListener.playEnd();
			adsMogoCoreListener = null;
		}
	}

	/**
	 * The listener is cleared even if its callback throws, so this request never calls it again.
	 */
	public void sendErrorPlayEnd(){
		try {
			if (adsMogoCoreListener != null) {
				adsMogoCoreListener.ErrorPlayEnd();
			}
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "aduu splash "+ e.getMessage());
		}
		adsMogoCoreListener = null;
	}

}
