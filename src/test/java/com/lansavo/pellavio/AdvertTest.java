/*
 * Tests the advert download service and the splash screen against a stub news server. runService
 * starts AdvertisementService and blocks until it stops itself, and the test then reads the image
 * path and link it stored in the advert preferences. advert(n) opens AdvertActivity with an
 * isMainEnt extra, and n picks the next screen: 1 leads to EnterYimaDate, 2 to MainAct and 3 to
 * Password. The server field lets the @After method stop whichever server a test started.
 */
package com.lansavo.pellavio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansavo.pellavio.activity.AdvertActivity;
import com.lansavo.pellavio.activity.ContentWapActivity;
import com.lansavo.pellavio.service.AdvertisementService;
import com.lansavo.util.Constant;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stub.StubNewsServer;

@RunWith(RobolectricTestRunner.class)
public class AdvertTest {
	/**
	 * Stays null when a test starts no server, which is why stopServer checks it first.
	 */
	StubNewsServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Constant.SPreferences_ADV, Context.MODE_PRIVATE);
	}

	/** Runs the service as MyApplication starts it, until it stops itself. */
	static void runService() throws Exception {
		// Starts the service with flags 0 and start id 1 after create.
		final ServiceController<AdvertisementService> sc = Robolectric.buildService(AdvertisementService.class).create()
				.startCommand(0, 1);
		// Polls through NewsTest.await until Robolectric records that the service called stopSelf,
		// so the stored preferences are complete before any assertion.
		NewsTest.await(new NewsTest.Cond() {
			boolean ok() {
				return shadowOf(sc.get()).isStoppedBySelf();
			}
		});
	}

	static AdvertActivity advert(int isMainEnt) {
		return Robolectric.buildActivity(AdvertActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AdvertActivity.class).putExtra("isMainEnt", isMainEnt))
				.setup().get();
	}

	@Test
	public void serviceStoresTheAdvertAndTheSplashCountsDownThenGoesOn() throws Exception {
		server = StubNewsServer.start(NewsTest.DATA);
		runService();
		// The "" default turns a missing entry into an empty path, so the next assertion fails
		// instead of throwing.
		File img = new File(prefs().getString("avdepath", ""));
		assertTrue(img.getPath().startsWith(RuntimeEnvironment.getApplication().getFilesDir().getPath()));
		assertTrue(Arrays.equals(Files.readAllBytes(new File(NewsTest.DATA, "img/advert.png").toPath()),
				Files.readAllBytes(img.toPath())));
		assertEquals(NewsTest.BASE + "event_1.html", prefs().getString("avdeimglink", null));

		AdvertActivity a = advert(2);
		assertNotNull(((ImageView) a.findViewById(R.id.advertIv)).getDrawable());
		TextView count = (TextView) a.findViewById(R.id.countTimeTv);
		// Each second the label goes 5秒, 4秒 down to 1秒, with nothing started, and only the tick to
		// 0秒 starts MainAct.
		for (int s = 5; s > 0; s--) {
			assertEquals(s + "秒", count.getText().toString());
			assertNull(shadowOf(a).getNextStartedActivity());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertEquals("0秒", count.getText().toString());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MainAct.class.getName(), next.getComponent().getClassName());
		// MainAct receives "loading" as its fromwhere extra, as in the normal start.
		assertEquals("loading", next.getStringExtra("fromwhere"));
		assertTrue(a.isFinishing());

		// a tap on the advert opens its link and stops the countdown
		AdvertActivity b = advert(2);
		b.findViewById(R.id.advertIv).performClick();
		Intent wap = shadowOf(b).getNextStartedActivity();
		assertEquals(ContentWapActivity.class.getName(), wap.getComponent().getClassName());
		ContentWapActivity page = Robolectric.buildActivity(ContentWapActivity.class, wap).setup().get();
		assertEquals(NewsTest.BASE + "event_1.html", shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
		// Ten seconds is twice the countdown, so a timer still running after the tap would have
		// started MainAct by now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertNull(shadowOf(b).getNextStartedActivity());
	}

	@Test
	public void withoutAnAdvertOrWithTheSiteLinkItGoesOnAtOnce() throws Exception {
		// a server with no advert leaves none stored
		server = StubNewsServer.start(Files.createTempDirectory("news").toString());
		// The empty temporary directory gives the service nothing to download.
		runService();
		assertFalse(prefs().contains("avdepath"));
		AdvertActivity a = advert(1);
		assertEquals(EnterYimaDate.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		// An empty label shows that no countdown was ever started.
		assertEquals("", ((TextView) a.findViewById(R.id.countTimeTv)).getText().toString());

		// the site's own link
		File img = new File(RuntimeEnvironment.getApplication().getFilesDir(), "img");
		// Copies a real image into the files directory so that only the stored link decides what
		// happens.
		Files.copy(new File(NewsTest.DATA, "img/advert.png").toPath(), img.toPath());
		// commit writes synchronously, so the activity built next reads both values.
		prefs().edit().putString("avdepath", img.getPath()).putString("avdeimglink", "http://www.lumen.example").commit();
		// An image is present, but this link makes the screen go on at once, and isMainEnt 3 leads
		// to Password.
		AdvertActivity b = advert(3);
		assertEquals(Password.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
		assertTrue(b.isFinishing());
	}
}
