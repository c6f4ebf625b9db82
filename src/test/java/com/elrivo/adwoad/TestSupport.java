package com.elrivo.adwoad;

import android.os.Environment;

import com.elrivo.adserver.AdServer;
import com.elrivo.adwoad.example.MogoHost;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The ad server stand-in on the manifest's address, the listeners' log, and waiting for them. */
public final class TestSupport {
	public static final String PID = "0123456789abcdef0123456789abcdef";
	public static final String UNKNOWN_PID = "ffffffffffffffffffffffffffffffff";
	static AdServer server;

	public static AdServer server() throws Exception {
		if (server == null) {
			server = new AdServer(new File("example/ads"), 18080, PID);
			server.start();
		}
		return server;
	}

	/** Forgets the last requests so that each test may request at once. */
	public static void reset() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AdConstants.lastBannerRequest = -20000;
		AdConstants.lastFullScreenRequest = -20000;
		AdConstants.keywords = null;
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	static boolean await(BooleanSupplier condition) throws InterruptedException {
		return MogoHost.await(condition);
	}

	/** Logs every callback of both listener kinds. */
	static final class Events implements AdListener, FullScreenAdListener {
		final List<String> log = new ArrayList<String>();
		ErrorCode error;

		public void onReceiveAd(AdwoAdView view) { log.add("receive"); }
		public void onFailedToReceiveAd(AdwoAdView view, ErrorCode code) { onFailedToReceiveAd(code); }
		public void onPresentScreen() { log.add("present"); }
		public void onDismissScreen() { log.add("dismissScreen"); }
		public void onReceiveAd() { log.add("receive"); }
		public void onFailedToReceiveAd(ErrorCode code) { error = code; log.add("fail " + code.getErrorCode()); }
		public void onLoadAdComplete() { log.add("complete"); }
		public void onAdDismiss() { log.add("dismiss"); }
	}
}
