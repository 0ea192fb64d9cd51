package tv.drarazo.SXOnLine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static tv.drarazo.SXOnLine.AccountTest.await;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import tv.drarazo.backend.BackendServer;

/** Watching a live in both shells: the play URL and viewer count, the end of the stream, closing. */
@RunWith(RobolectricTestRunner.class)
public class WatchLiveTest {

	static BackendServer server;

	@BeforeClass
	public static void startServer() {
		server = BackendServer.startOnce();
	}

	static int viewers(String liveId) {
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
		ShadowToast.reset();
		a.findViewById(R.id.liveplay_close).performClick();
		assertTrue(a.isFinishing());
		c.pause().stop().destroy(); // the player is released: the stream's end reaches nobody
		for (int i = 0; i < 10; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertNotEquals("该直播已结束", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void oldShellPlaysUntilTheStreamEnds() throws Exception {
		Intent intent = new Intent().putExtra("Id", 202).putExtra("Pic", "");
		Activity a = Robolectric.buildActivity(LivePlayActivity.class, intent).setup().get();
		await(() -> a.isFinishing());
		assertTrue(shown(a).matches("\\d+人在线"));
		assertEquals("该直播已经结束。", ShadowToast.getTextOfLatestToast());

		Activity b = Robolectric.buildActivity(LivePlayActivity.class, intent).setup().get();
		b.findViewById(R.id.liveplay_close).performClick();
		assertTrue(b.isFinishing());
	}
}
