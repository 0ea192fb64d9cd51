/*
 * Plays lives in the new LivePlayActivityNew and the old LivePlayActivity screens against the
 * shared BackendServer. It checks the viewer count shown against the lives row, the toast when a
 * stream ends, closing, and a stream that cannot play. Each test starts a screen with the live's
 * id, waits through await for its requests and playback, and then destroys the controller. That
 * step keeps a player left running from sending toasts into later tests. Toasts are reset before
 * any check that no toast arrived.
 */
package tv.drarazo.SXOnLine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static tv.drarazo.SXOnLine.AccountTest.await;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.videolan.libvlc.LibVLC;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import tv.drarazo.backend.BackendServer;

/** Watching a live in both shells: the play URL and viewer count, the end of the stream, closing. */
@RunWith(RobolectricTestRunner.class)
public class WatchLiveTest {

	/**
	 * Shared by all tests, so viewers and streamThatCannotPlay read the same store that the
	 * screens talk to.
	 */
	static BackendServer server;

	@BeforeClass
	public static void startServer() {
		server = BackendServer.startOnce();
	}

	static int viewers(String liveId) {
		// Reads viewerCount from the first lives row with that liveId and parses it as an int.
		return Integer.parseInt(server.store.first("lives", "liveId", liveId).get("viewerCount"));
	}

	static String shown(Activity a) {
		return ClipTest.text(a, R.id.liveplay_viewcount);
	}

	@Test
	public void newShellPlaysUntilTheStreamEnds() throws Exception {
		int before = viewers("201");
		Intent intent = new Intent().putExtra("Id", 201).putExtra("SCREEN", "PORTRAIT");
		Activity a = Robolectric.buildActivity(LivePlayActivityNew.class, intent).setup().get();
		await(() -> a.isFinishing());
		// Opening the screen adds one viewer, so the count read before plus one must be the one
		// shown.
		assertEquals((before + 1) + "人在线", shown(a));
		assertEquals("该直播已结束", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newShellLandscapeAndClose() throws Exception {
		Intent intent = new Intent().putExtra("Id", 203).putExtra("SCREEN", "LANDSCAPE");
		ActivityController<LivePlayActivityNew> c = Robolectric.buildActivity(LivePlayActivityNew.class, intent).setup();
		Activity a = c.get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		await(() -> shown(a).endsWith("人在线"));
		// Clears earlier toasts, so the check below sees only what comes after the close.
		ShadowToast.reset();
		a.findViewById(R.id.liveplay_close).performClick();
		assertTrue(a.isFinishing());
		// Destroying the screen releases the player, so the stream's end reaches nobody.
		c.pause().stop().destroy(); // the player is released: the stream's end reaches nobody
		// Gives any late answer about 200 ms to arrive on the main looper before checking that no
		// end toast came.
		for (int i = 0; i < 10; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertNotEquals("该直播已结束", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void oldShellPlaysUntilTheStreamEnds() throws Exception {
		Intent intent = new Intent().putExtra("Id", 202).putExtra("Pic", "");
		ActivityController<LivePlayActivity> c = Robolectric.buildActivity(LivePlayActivity.class, intent).setup();
		Activity a = c.get();
		await(() -> a.isFinishing());
		assertTrue(shown(a).matches("\\d+人在线"));
		assertEquals("该直播已经结束。", ShadowToast.getTextOfLatestToast());
		c.pause().stop().destroy(); // the screens go: no later test hears of their players

		c = Robolectric.buildActivity(LivePlayActivity.class, intent).setup();
		Activity b = c.get();
		b.findViewById(R.id.liveplay_close).performClick();
		assertTrue(b.isFinishing());
		c.pause().stop().destroy();
	}

	@Test
	public void surfaceMadeBeforeThePlayUrl() throws Exception {
		Intent intent = new Intent().putExtra("Id", 201).putExtra("Pic", "");
		// Only created, not resumed, so the surface callbacks below run before the play URL has
		// come back.
		ActivityController<LivePlayActivity> c = Robolectric.buildActivity(LivePlayActivity.class, intent).create();
		LivePlayActivity a = c.get();
		SurfaceView surface = (SurfaceView) a.findViewById(R.id.liveplay_surface);
		ShadowSurfaceView.FakeSurfaceHolder holder = Shadows.shadowOf(surface).getFakeSurfaceHolder();
		// Fires the surface callbacks by hand on a copy of the list, since a callback may change
		// the holder's list while it runs.
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, 1024, 768);
		}
		await(() -> a.isFinishing()); // played to the end
		// The player must be bound to this screen, even though its surface existed before the URL.
		assertSame(a, ReflectionHelpers.getField(LibVLC.getInstance(), "videoPlayer"));
		c.destroy();
	}

	@Test
	public void playUrlAfterClosingStartsNothing() throws Exception {
		// Each screen is closed right after it is created, so their play URL answers arrive after
		// closing.
		int before = viewers("201");
		Intent intent = new Intent().putExtra("Id", 201).putExtra("SCREEN", "PORTRAIT").putExtra("Pic", "");
		for (Class<? extends Activity> screen : Arrays.asList(LivePlayActivityNew.class, LivePlayActivity.class)) {
			ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, intent).create();
			c.get().findViewById(R.id.liveplay_close).performClick();
			c.destroy();
		}
		ShadowToast.reset();
		// The viewer count still rises by two, once for each screen, so both requests reached the
		// server. After that, no stream must start.
		await(() -> viewers("201") == before + 2);
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(25);
		}
		assertNull(ShadowToast.getTextOfLatestToast()); // no stream was played to its end
	}

	@Test
	public void streamThatCannotPlay() throws Exception {
		Map<String, String> live = server.store.first("lives", "liveId", "202");
		// put returns the old playUrl, which the finally block restores for later tests.
		String url = live.put("playUrl", "missing.flv");
		try {
			Intent intent = new Intent().putExtra("Id", 202).putExtra("Pic", "");
			ActivityController<LivePlayActivity> c = Robolectric.buildActivity(LivePlayActivity.class, intent).setup();
			await(() -> "该直播无法播放。".equals(ShadowToast.getTextOfLatestToast()));
			// When playback fails, the progress view must be hidden as well as the toast shown.
			assertEquals(View.GONE, c.get().findViewById(R.id.liveplay_layoutprogress).getVisibility());
			c.pause().stop().destroy();
		} finally {
			live.put("playUrl", url);
		}
	}
}
