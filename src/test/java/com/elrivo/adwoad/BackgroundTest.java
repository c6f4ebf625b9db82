/*
 * Covers the SDK's background work: voice recording through the Mic shadow, audio power polling,
 * saving images, downloading and replaying unfinished downloads, creating folders and the periodic
 * sending of saved records. serve starts a local HttpServer that answers BODY to any url the code
 * fetches and keeps the last request in posted; tearDown stops it. setUp clears Mic's static flags
 * and SDK state before a fully shown activity is built and AdConstants.setup runs on it.
 */
package com.elrivo.adwoad;

import static android.media.MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaRecorder.STATE_RELEASED;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BackgroundTest.Mic.class)
public class BackgroundTest {
	static final int AMP = 16384;
	static final byte[] BODY = "{\"id\":7}".getBytes();
	private Activity activity;
	private HttpServer http;
	/**
	 * The server's handler thread writes this and the test thread reads it, so it is volatile.
	 */
	private volatile String posted;

	/** A microphone that hears AMP; keeps the last recorder started. Busy, it fails to start; silent, to stop. */
	@Implements(MediaRecorder.class)
	public static class Mic extends ShadowMediaRecorder {
		static Mic last;
		static boolean busy, silent;

		@Implementation
		protected void start() {
			// last is set before the busy check so a test can still inspect a recorder whose start
			// throws.
			last = this;
			if (busy) {
				throw new RuntimeException("start failed.");
			}
			super.start();
		}

		@Implementation
		protected void stop() {
			if (silent) {
				throw new RuntimeException("stop failed.");
			}
			super.stop();
		}

		@Implementation
		protected int getMaxAmplitude() {
			return AMP;
		}
	}

	@Before
	public void setUp() throws Exception {
		// Mic's flags are static and would otherwise leak from one test into the next.
		Mic.busy = Mic.silent = false;
		TestSupport.reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdConstants.setup(activity);
	}

	@After
	public void tearDown() {
		if (http != null) {
			http.stop(0);
		}
	}

	/** Answers BODY to every request and keeps the last one's method and body. */
	private String serve(int port) throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", ex -> {
			// Keeps method and body, e.g. "POST sound" after the recording upload.
			posted = ex.getRequestMethod() + " " + new String(ex.getRequestBody().readAllBytes());
			ex.sendResponseHeaders(200, BODY.length);
			ex.getResponseBody().write(BODY);
			ex.close();
		});
		http.start();
		// Port 0 lets the system choose a free port; getAddress returns the one actually bound.
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	private static int closedPort() throws Exception {
		// The socket is closed when the try ends, so nothing listens on the returned port until a
		// test calls serve on it.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private static String url(WebView page) {
		return shadowOf(page).getLastLoadedUrl();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void recordingTellsThePageAndAnErrorStopsIt() {
		WebView page = new WebView(activity);
		VoiceRecorder voice = new VoiceRecorder(2, null, null, page, 0);
		voice.startRecording();
		assertEquals("javascript:adwoVoiceStartRecording();", url(page));
		// The first constructor argument, 2, shows up as a 2000 ms maximum duration.
		assertEquals(2000, Mic.last.getMaxDuration());

		// An error from the recorder releases it, after which the amplitude reads 0.
		Mic.last.getErrorListener().onError(null, MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
		assertEquals(STATE_RELEASED, Mic.last.getState());
		assertEquals(0, voice.getMaxAmplitude());
	}

	@Test
	public void aFailedStartOrAnEmptyStopLetsTheMicrophoneGo() {
		Mic.busy = true;
		VoiceRecorder voice = new VoiceRecorder(2, null, null, null, 0);
		// A start that throws still leaves the recorder released rather than holding the
		// microphone.
		voice.startRecording();
		assertEquals(STATE_RELEASED, Mic.last.getState());
		Mic.busy = false;
		Mic.silent = true;
		// With silent set, stop throws, and the recorder must still end released.
		voice.startRecording();
		voice.stopRecording();
		assertEquals(STATE_RELEASED, Mic.last.getState());
	}

	@Test
	public void maxDurationUploadsTheRecordingOrCompletesWithNull() throws Exception {
		WebView page = new WebView(activity);
		activity.setContentView(page);
		File sound = new File(activity.getCacheDir(), "voice.mp4");
		Files.write(sound.toPath(), "sound".getBytes());
		// The server's answer; a failed upload and no upload url both give null.
		String[][] cases = {{serve(0) + "up", new String(BODY)}, {"http://127.0.0.1:" + closedPort(), "null"}, {null, "null"}};
		for (String[] c : cases) {
			// Resetting the page first means the await sees this case's call and not the one left
			// by the previous case.
			page.loadUrl("about:blank");
			new VoiceRecorder(2, c[0], sound.getPath(), page, 0).startRecording();
			// Max duration reached starts the upload on another thread, which posts the result to
			// the page later, hence the await.
			Mic.last.getInfoListener().onInfo(null, MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
			assertTrue(TestSupport.await(() -> url(page).equals("javascript:adwoVoiceRecordComplete(" + c[1] + ");")));
			assertEquals(STATE_RELEASED, Mic.last.getState());
		}
		// Only the first case reaches the server, so posted holds its request, whose body is the
		// file's bytes.
		assertEquals("POST sound", posted);
	}

	@Test
	public void audioPowerPollsRepeatWhileTheRecorderRuns() {
		VoiceRecorder voice = new VoiceRecorder(2, null, null, null, 0);
		voice.startRecording();
		AdWebView ad = new AdWebView(activity, new AdInfo());
		FullScreenAdWindow window = FullScreenAdWindow.getInstance(activity);
		BannerWebView banner = new BannerWebView(null, activity);
		ad.recorder = window.audioRecorder = banner.recorder = voice;
		WebView[] pages = {ad, window.webView, banner};
		Handler[] handlers = {ad.handler, window.handler, banner.handler};
		for (int i = 0; i < 3; i++) {
			// Each handler answers by loading adwoFetchAudioPower with AMP / 32767.0, about
			// 0.50002 for 16384, and queues the same message again.
			handlers[i].sendEmptyMessage(6);
			idle();
			assertEquals("javascript:adwoFetchAudioPower(" + AMP / 32767.0 + ");", url(pages[i]));
			assertTrue(handlers[i].hasMessages(6));
		}
		// With the recorders gone, the poll due within the next 50 ms finds none and stops
		// requeueing itself.
		ad.recorder = window.audioRecorder = banner.recorder = null;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		for (Handler h : handlers) {
			assertFalse(h.hasMessages(6));
		}
	}

	@Test
	public void imageSaveTasksSaveTheImageAndTellThePage() throws Exception {
		String base = serve(0);
		AdWebView page = new AdWebView(activity, new AdInfo());
		activity.setContentView(page);
		// The task reaches the page through its client, saves the image into imageDir and then
		// calls the page's completion function.
		new ImageSaveTask((AdWebViewClient) shadowOf(page).getWebViewClient(), base + "a.png").run();
		idle();
		assertEquals("javascript:adwoSaveToAlbumComplete();", url(page));

		page.loadUrl("about:blank");
		AdDisplay display = new AdDisplay(activity, TestSupport.PID, true, null);
		display.webView = page;
		new ImageSaveTask3(display, base + "b.png").run();
		idle();
		assertEquals("javascript:adwoSaveToAlbumComplete();", url(page));
		assertEquals("[a.png, b.png]", Arrays.toString(new File(AdConstants.imageDir).list()));
	}

	@Test
	public void confirmedDownloadStoresTheFileAndNotifies() throws Exception {
		String url = serve(0) + "app.apk";
		new DownloadConfirmListener(url, activity).onClick(null, 0);
		NotificationManager manager = activity.getSystemService(NotificationManager.class);
		assertTrue(TestSupport.await(() -> shadowOf(manager).getNotification(6) != null));
		assertArrayEquals(BODY, Files.readAllBytes(new File(AdConstants.downloadDir, "app.apk").toPath()));
		// A finished download leaves no record behind in cacheDir.
		assertEquals(0, new File(AdConstants.cacheDir).list().length);
	}

	@Test
	public void unfinishedDownloadIsReplayedOnceTheUrlServes() throws Exception {
		int port = closedPort();
		String url = "http://127.0.0.1:" + port + "/late.apk";
		// Nothing listens on the port, so the download fails and leaves a .tmp record named after
		// the url's absolute hash code, its fields joined by ",,,".
		new DownloadTask(null, url, activity).run();
		File record = new File(AdConstants.cacheDir, Math.abs(url.hashCode()) + ".tmp");
		assertEquals(url + ",,,1,,,-1,,,0,,," + activity.getPackageName() + ",,,1", Files.readString(record.toPath()));
		File file = new File(AdConstants.downloadDir, "late.apk");
		assertFalse(file.exists());

		// Binding the same port makes the recorded url answer, so the replay downloads the file
		// and deletes the record.
		serve(port);
		new PendingRequestRunner(activity).run();
		assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
		assertFalse(record.exists());
	}

	@Test
	public void replayKeepsOnlyTheNewestRecords() throws Exception {
		String base = serve(0);
		new File(AdConstants.cacheDir).mkdirs();
		File keep = new File(AdConstants.cacheDir, "keep.txt");
		keep.createNewFile();
		keep.setLastModified(1000);
		for (String name : new String[] {"old", "new"}) {
			String url = base + name + ".apk";
			File record = new File(AdConstants.cacheDir, Math.abs(url.hashCode()) + ".tmp");
			Files.writeString(record.toPath(), url + ",,,0,,,-1,,,0,,,app,,,1");
			record.setLastModified(name.equals("old") ? 2000 : 3000);
		}
		// With a limit of 1 only the newest .tmp record is replayed and the older one is deleted;
		// keep.txt stays although it is the oldest, because only .tmp files count. The finally
		// restores the static limit for later tests.
		AdConstants.maxCacheFiles = 1;
		try {
			new PendingRequestRunner(activity).run();
		} finally {
			AdConstants.maxCacheFiles = 20;
		}
		assertEquals("[keep.txt]", Arrays.toString(new File(AdConstants.cacheDir).list()));
		assertEquals("[new.apk]", Arrays.toString(new File(AdConstants.downloadDir).list()));
	}

	@Test
	public void firstSetupMakesTheSdkFolders() throws Exception {
		// Clearing started makes setup repeat its first-run work.
		AdConstants.started = false; // as in a new process
		AdConstants.setup(activity);
		for (String dir : new String[] {AdConstants.adResourceDir, AdConstants.entryAdDir, AdConstants.cacheDir, AdConstants.downloadDir, AdConstants.imageDir}) {
			// The folders are created asynchronously, so each is awaited.
			assertTrue(dir, TestSupport.await(() -> new File(dir).isDirectory()));
		}
	}

	@Test
	public void pollSendsTheRecordsEvery30SecondsUntilTheLastBannerLeaves() throws Exception {
		// The pending poll is removed before the handler is cleared, so no old poll can fire
		// during this test.
		AdConstants.handler.removeMessages(0);
		AdConstants.handler = null; // no banner yet
		TestSupport.server().records.clear();
		SharedPreferences records = activity.getSharedPreferences(AdFileUtils.RECORDS, 0);
		AdFileUtils.saveRecord("bg", "1", activity);
		activity.setContentView(new AdwoAdView(activity, TestSupport.PID, true, 30));
		// Adding a banner starts the poll; the saved record is sent as bg=1 and then removed from
		// the preferences.
		assertTrue(TestSupport.await(() -> TestSupport.server.records.contains("bg=1") && !records.contains("bg")));

		AdFileUtils.saveRecord("bg", "2", activity);
		// Idling 30 seconds fires the next poll, which sends the new value.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertTrue(TestSupport.await(() -> TestSupport.server.records.contains("bg=2") && !records.contains("bg")));

		Handler poll = AdConstants.handler;
		activity.setContentView(new View(activity));
		// Replacing the content removes the last banner, which clears the handler and drops its
		// pending poll.
		assertNull(AdConstants.handler);
		assertFalse(poll.hasMessages(0));
	}
}
