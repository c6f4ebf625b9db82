/*
 * Sends request bytes built by the SDK through the local ad server from TestSupport and parses the
 * answers. Banner requests go through compose, post and parser, and full-screen and entry requests
 * go through requestAds. Each test checks the parsed ad and also what the server recorded, namely
 * the keywords and the form. setUp must run before every test because the server, the request
 * times, the keywords and the publisher id are static and shared between tests.
 */
package com.elrivo.adwoad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestRoundTripTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Starts the server on the first call only, so later tests reuse it and its last* fields.
		TestSupport.server();
		// Moves the last request times far back and clears any keywords set by an earlier test.
		TestSupport.reset();
		AdConstants.setPublisherId(TestSupport.PID);
	}

	private AdRequest2 requestBanner() throws Exception {
		return AdwoJsBridge.parser(AdConstants.post(context, "/banner", AdConstants.compose(context, false)));
	}

	@Test
	public void bannerRequestComesBackAsTheServersAd() throws Exception {
		AdRequest2 ad = requestBanner();
		assertNull(ad.errorCode);
		assertEquals("http://127.0.0.1:18080/files/welcome.html", ad.adId);
		assertEquals("welcome", ad.name);
		// The server writes 1000 plus the index of the chosen banner, so 1000 is index 0.
		assertEquals(1000, ad.retryCount);
		// The server stores null when the keyword field it received is empty.
		assertNull(TestSupport.server.lastKeywords);

		// Non-ASCII keywords check that UTF-8 text survives the round trip.
		AdConstants.keywords = "sport 音乐";
		requestBanner();
		assertEquals("sport 音乐", TestSupport.server.lastKeywords);
	}

	@Test
	public void fullScreenRequestComesBackAsOneAd() {
		AdDisplay.desiredAdForm = AdDisplay.ADWO_FS_INTERCEPT;
		ArrayList ads = AdConstants.requestAds(context, AdDisplay.ADWO_FS_INTERCEPT);
		AdInfo ad = (AdInfo) ads.get(0);
		assertEquals(1, ads.size());
		assertNull(ad.error);
		assertEquals("http://127.0.0.1:18080/files/spring.zip", ad.adId);
		assertEquals(2000, ad.adStatus);
		// Full-screen requests carry form 0, which selects the server's full-screen list.
		assertEquals(0, TestSupport.server.lastForm);
	}

	@Test
	public void entryRequestComesBackAsTheList() {
		AdDisplay.desiredAdForm = AdDisplay.ADWO_FS_ENTRY;
		ArrayList ads = AdConstants.requestAds(context, AdDisplay.ADWO_FS_ENTRY);
		AdInfo ad = (AdInfo) ads.get(1);
		assertEquals(2, ads.size());
		assertEquals("http://127.0.0.1:18080/files/morning.zip", ad.adId);
		// The server numbers entry ads 3000 plus their index, so 3001 is the second one.
		assertEquals(3001, ad.adStatus);
		assertEquals(1, ad.renderMode);
		assertEquals(1, TestSupport.server.lastForm);
	}

	@Test
	public void unknownPublisherIdComesBackAsTheServersErrorCode() throws Exception {
		AdConstants.setPublisherId(TestSupport.UNKNOWN_PID);
		// The server answers an unknown id with the single byte -29, and the banner and
		// full-screen parsers give that byte different names.
		assertEquals("-29 ERR_INEXIST_PID", requestBanner().errorCode.toString());
		assertEquals("-29 WRONG_ADWO_PID", ((AdInfo) AdConstants.requestAds(context, 0).get(0)).error.toString());
		AdDisplay.desiredAdForm = AdDisplay.ADWO_FS_ENTRY;
		assertEquals("-29 WRONG_ADWO_PID", ((AdInfo) AdConstants.requestAds(context, 1).get(0)).error.toString());
	}

	@Test
	public void emptyAnswerComesBackAsIncompleteData() {
		byte[] empty = {};
		assertEquals("-26 ERR_INCOMM", AdwoJsBridge.parser(empty).errorCode.toString());
		assertEquals("-26 ERR_INCOMM", AdwoJsBridge.fsparser(empty).error.toString());
		assertEquals("-26 ERR_INCOMM", ((AdInfo) AdwoJsBridge.entryFSParser(empty).get(0)).error.toString());
	}
}
