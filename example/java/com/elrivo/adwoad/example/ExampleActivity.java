/*
 * Sets up the example screen: it wires the layout banner, builds a second banner in code with
 * keywords, and creates two full-screen displays. The activity is the listener of both banners and
 * prints each callback. Each full-screen display reports through its own Printer, whose name
 * starts every line it prints. The fields stay package-visible because ExampleRun reads them to
 * drive and inspect the ads.
 */
package com.elrivo.adwoad.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.elrivo.adwoad.AdDisplay;
import com.elrivo.adwoad.AdListener;
import com.elrivo.adwoad.AdwoAdView;
import com.elrivo.adwoad.ErrorCode;
import com.elrivo.adwoad.FullScreenAdListener;

/**
 * The example app: a banner declared in its layout, a banner made in code, and two full-screen
 * displays, one for an interstitial and one for an entry ad. Every callback is printed.
 */
public class ExampleActivity extends Activity implements AdListener {
	/**
	 * ExampleRun passes this same id to its ad server, so requests from this activity match what
	 * the server expects.
	 */
	static final String PUBLISHER_ID = "0123456789abcdef0123456789abcdef";

	AdwoAdView layoutBanner;
	AdwoAdView codeBanner;
	AdDisplay interstitial;
	AdDisplay entry;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		layoutBanner = (AdwoAdView) findViewById(R.id.main_ad);
		layoutBanner.setListener(this);

		codeBanner = new AdwoAdView(this, PUBLISHER_ID, false, 30);
		codeBanner.setKeyWords("sport music");
		codeBanner.setListener(this);
		// Added 3 s later: the SDK takes one banner request in 2 s.
		findViewById(R.id.main_content).postDelayed(new Runnable() {
			// View.postDelayed runs this on the main thread 3000 ms after onCreate, and the banner
			// is added at full width and 150 pixels high.
			public void run() {
				((LinearLayout) findViewById(R.id.main_content)).addView(codeBanner, LinearLayout.LayoutParams.MATCH_PARENT, 150);
			}
		}, 3000);

		// The form of each display is not set here; ExampleRun sets it with setDesireAdForm before
		// prepareAd.
		interstitial = new AdDisplay(this, PUBLISHER_ID, true, new Printer("interstitial"));
		entry = new AdDisplay(this, PUBLISHER_ID, true, new Printer("entry"));
	}

	public void onReceiveAd(AdwoAdView view) {
		// This is a reference check, so any banner other than layoutBanner prints as "code".
		System.out.println((view == layoutBanner ? "layout" : "code") + " banner: onReceiveAd, hasAd=" + view.hasAd()
				+ ", children=" + view.getChildCount());
	}

	public void onFailedToReceiveAd(AdwoAdView view, ErrorCode errorCode) {
		System.out.println((view == layoutBanner ? "layout" : "code") + " banner: onFailedToReceiveAd " + errorCode);
	}

	public void onPresentScreen() {
		System.out.println("banner: onPresentScreen");
	}

	public void onDismissScreen() {
		System.out.println("banner: onDismissScreen");
	}

	/** Prints a full-screen display's callbacks. */
	static final class Printer implements FullScreenAdListener {
		private final String name;

		Printer(String name) {
			this.name = name;
		}

		public void onReceiveAd() {
			System.out.println(name + ": onReceiveAd");
		}

		public void onFailedToReceiveAd(ErrorCode errorCode) {
			System.out.println(name + ": onFailedToReceiveAd " + errorCode);
		}

		public void onLoadAdComplete() {
			System.out.println(name + ": onLoadAdComplete");
		}

		public void onAdDismiss() {
			System.out.println(name + ": onAdDismiss");
		}
	}
}
