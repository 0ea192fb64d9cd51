/*
 * Exercises the browsing screens under Robolectric against the shared BackendServer, comparing
 * what grids show with what the server's clips, lives and livePrepares tables hold. Helpers
 * simulate a pull gesture on PullToRefreshScrollView, count adapter items, tap grid cells, and
 * fetch a page straight from the server through ProductListHandler, so screens are checked against
 * the app's own parser. Tests that alter a table keep a copy and restore it in finally, since the
 * same server serves every later test.
 */
package tv.drarazo.SXOnLine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.drarazo.SXOnLine.AccountTest.await;
import static tv.drarazo.SXOnLine.ClipTest.text;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import tv.drarazo.SXOnLine.Adapter.ProductGridAdapter;
import tv.drarazo.SXOnLine.Entity.ProductInfo;
import tv.drarazo.SXOnLine.Lib.ConfigInfo;
import tv.drarazo.SXOnLine.UI.FoundPage;
import tv.drarazo.SXOnLine.UI.HomePage;
import tv.drarazo.SXOnLine.Util.Xml.ProductListHandler;
import tv.drarazo.backend.BackendServer;

/** Home (both shells), the ad carousel, categories, category list and search; paging and the keyword filter. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	static BackendServer server;

	@BeforeClass
	public static void startServer() {
		server = BackendServer.startOnce();
	}

	/** A finger pulling the list down (or, scrolled to its end, up) and letting go. */
	static void pull(PullToRefreshScrollView v, boolean up) {
		// The scroll position decides which edge the gesture acts on: the top for a pull down, the
		// end of the content for a pull up.
		ScrollView s = v.getRefreshableView();
		s.scrollTo(0, up ? s.getChildAt(0).getHeight() : 0);
		long t = SystemClock.uptimeMillis();
		int y = 300, sign = up ? -1 : 1;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		// Moves of 20, 30 and 280 pixels from y = 300, upward when sign is -1, so the finger lifts
		// 280 pixels from where it went down.
		for (int dy : new int[] { 20, 30, 280 })
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y + sign * dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y + sign * 280, 0));
	}

	static int count(Activity a, int id) {
		AdapterView<?> v = (AdapterView<?>) a.findViewById(id);
		// -1 means no adapter yet, which keeps "not loaded" apart from an empty result of 0.
		return v.getAdapter() == null ? -1 : v.getAdapter().getCount();
	}

	static Intent tap(Activity a, int id, int position) {
		AdapterView<?> v = (AdapterView<?>) a.findViewById(id);
		// A null view is enough for the item click listeners; the started intent is then read from
		// the activity.
		v.performItemClick(null, position, position);
		return shadowOf(a).getNextStartedActivity();
	}

	static int approved() {
		// Only approved clips are expected on the home grid.
		return server.store.find("clips", c -> "审核通过".equals(c.get("clipStatus"))).size();
	}

	/** What the server answers, read by the app's parser. */
	static ArrayList<ProductInfo> products(String query) throws Exception {
		URL url = new URL(ConfigInfo.Link_PowerInterface + "PowerClient.aspx?action=" + query);
		try (InputStream in = url.openStream()) {
			return ProductListHandler.GetProductListForXml(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Each clip type opens its own detail screen with the clip's id. */
	static void opensByType(Activity a, int grid, ArrayList<ProductInfo> shown) {
		Class<?>[] pages = { VideoInfoActivity.class, PhotoInfoActivity.class, TextInfoActivity.class };
		for (int i = 0; i < shown.size(); i++) {
			Intent intent = tap(a, grid, i);
			// Type 0 opens VideoInfoActivity, 1 opens PhotoInfoActivity, and 2 or higher opens
			// TextInfoActivity, since Math.min caps the index at 2.
			assertEquals(pages[Math.min(shown.get(i).getClipType(), 2)].getName(), intent.getComponent().getClassName());
			assertEquals(shown.get(i).getClipId().intValue(), intent.getIntExtra("Id", 0));
		}
	}

	@Test
	public void homeLoadsPagesAndOpens() throws Exception {
		HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The wait covers every part the later checks read.
		await(() -> count(a, R.id.product_grid) > 0 && count(a, R.id.live_grid) > 0 && count(a, R.id.livePrepareListView) > 0
				&& text(a, R.id.home_live_title2).length() > 0);
		// The first page holds four clips.
		assertEquals(4, count(a, R.id.product_grid));
		// Only lives without a platform are listed in the grid.
		assertEquals(server.store.find("lives", l -> l.get("platform") == null).size(), count(a, R.id.live_grid));
		assertEquals("绍兴台直播", text(a, R.id.home_live_title2));

		PullToRefreshScrollView ptr = (PullToRefreshScrollView) a.findViewById(R.id.pull_refresh_scrollview);
		// Rounds up: 9 approved clips give (9 + 3) / 4 = 3 pages. The loop pulls up once for each
		// later page and once more past the end, so with 9 clips the counts expected are 8, 9 and
		// 9.
		int pages = (approved() + 3) / 4;
		for (int p = 2; p <= pages + 1; p++) {
			pull(ptr, true);
			int n = Math.min(approved(), 4 * p);
			await(() -> count(a, R.id.product_grid) == n && !ptr.isRefreshing());
		}
		// Pulling down starts again from the first page.
		pull(ptr, false);
		await(() -> count(a, R.id.product_grid) == 4);

		opensByType(a, R.id.product_grid, products("GetProducts&PageNo=1"));
		Intent live = tap(a, R.id.live_grid, 0);
		assertEquals(LivePlayActivityNew.class.getName(), live.getComponent().getClassName());
		// Grid lives open in portrait, the platform button in landscape.
		assertEquals("PORTRAIT", live.getStringExtra("SCREEN"));
		a.findViewById(R.id.home_live_Platform).performClick();
		live = shadowOf(a).getNextStartedActivity();
		assertEquals(203, live.getIntExtra("Id", 0));
		assertEquals("LANDSCAPE", live.getStringExtra("SCREEN"));
		// The first preview row starts LivePrepareActivity, which is built from that intent to
		// check its title and user.
		Activity prepare = Robolectric.buildActivity(LivePrepareActivity.class, tap(a, R.id.livePrepareListView, 0)).setup().get();
		assertEquals("黄酒节开幕", text(prepare, R.id.liveprepare_title));
		assertEquals("小王", text(prepare, R.id.liveprepare_username));
	}

	@Test
	public void oldShellHomePage() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		host.setContentView(new HomePage(host));
		// The old shell shows the same four first-page clips.
		await(() -> count(host, R.id.product_grid) == 4 && count(host, R.id.live_grid) > 0);
		pull((PullToRefreshScrollView) host.findViewById(R.id.pull_refresh_scrollview), true);
		await(() -> count(host, R.id.product_grid) == Math.min(approved(), 8));
		Intent live = tap(host, R.id.live_grid, 0);
		// The old shell opens the older LivePlayActivity and passes the picture URL as Pic.
		assertEquals(LivePlayActivity.class.getName(), live.getComponent().getClassName());
		assertEquals(201, live.getIntExtra("Id", 0));
		assertTrue(live.getStringExtra("Pic").endsWith("/Preview/live_pic.png"));
	}

	@Test
	public void adCarousel() throws Exception {
		HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// the carousel's timer (first turn 1 s after it is made) would turn the pages under the checks below
		((ExecutorService) ReflectionHelpers.getField(a.findViewById(R.id.slideshowView), "scheduledExecutorService")).shutdownNow();
		await(() -> a.findViewById(R.id.viewPager) != null && ((ViewPager) a.findViewById(R.id.viewPager)).getAdapter() != null);
		ViewPager vp = (ViewPager) a.findViewById(R.id.viewPager);
		assertEquals(4, vp.getAdapter().getCount());
		assertEquals(4, ((ViewGroup) a.findViewById(R.id.dotLayout)).getChildCount());
		assertEquals("兰亭春色", text(a, R.id.tvSlideTitle));
		// Jumping without animation and idling the looper lets the page-change listener update the
		// title.
		vp.setCurrentItem(3, false);
		ShadowLooper.idleMainLooper();
		assertEquals("欢迎来到绍兴", text(a, R.id.tvSlideTitle));
		ArrayList<String> opened = new ArrayList<String>();
		// Only the pages the ViewPager currently holds as children are clicked.
		for (int i = 0; i < vp.getChildCount(); i++) {
			vp.getChildAt(i).performClick();
			Intent intent = shadowOf(a).getNextStartedActivity();
			if (intent != null)
				opened.add(intent.getComponent().getShortClassName() + intent.getIntExtra("Id", 0));
		}
		assertEquals("[.TextInfoActivity103]", opened.toString()); // pages 2 and 3; the last ad opens nothing
		vp.setCurrentItem(0, false);
		ShadowLooper.idleMainLooper();
		// The first ad opens the video screen.
		vp.getChildAt(0).performClick();
		assertEquals(VideoInfoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void categoriesOpenTheirList() throws Exception {
		// ids[i] is the category id that the tile tiles[i] must send.
		String[] ids = { "32", "4", "5", "6", "7", "13", "9", "34", "10" };
		int[] tiles = { R.id.uc_found_wp, R.id.uc_found_ms, R.id.uc_found_ly, R.id.uc_found_fc, R.id.uc_found_qc,
				R.id.uc_found_gw, R.id.uc_found_jy, R.id.uc_found_zp, R.id.uc_found_jt };
		Activity classify = Robolectric.buildActivity(ClassifyActivity.class).setup().get();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		host.setContentView(new FoundPage(host));
		// The new ClassifyActivity and the old FoundPage shell must send the same ids.
		for (Activity a : new Activity[] { classify, host })
			for (int i = 0; i < tiles.length; i++) {
				a.findViewById(tiles[i]).performClick();
				Intent intent = shadowOf(a).getNextStartedActivity();
				assertEquals(FoundActivity.class.getName(), intent.getComponent().getClassName());
				assertEquals(ids[i], intent.getStringExtra("Id"));
			}
	}

	@Test
	public void categoryListAndSearch() throws Exception {
		FoundActivity a = Robolectric.buildActivity(FoundActivity.class, new Intent().putExtra("Id", "4")).setup().get();
		// The server's own answer for category 4 with no keyword sets the expected count.
		int all = products("GetSndProducts&PageNo=1&SndlvlId=4&KeyWord=").size();
		assertTrue(all > 1);
		await(() -> count(a, R.id.found_grid) == all);
		PullToRefreshScrollView ptr = (PullToRefreshScrollView) a.findViewById(R.id.found_pull_refresh_scrollview);
		pull(ptr, true); // past the last page: nothing more
		// A pull past the end must still stop the spinner.
		await(() -> !ptr.isRefreshing());
		assertEquals(all, count(a, R.id.found_grid));

		((EditText) a.findViewById(R.id.found_txt_keyword)).setText("兰亭");
		a.findViewById(R.id.found_btn_query).performClick();
		// Exactly one clip in category 4 matches this keyword.
		await(() -> count(a, R.id.found_grid) == 1);
		pull(ptr, false); // the keyword stays
		await(() -> !ptr.isRefreshing());
		assertEquals(1, count(a, R.id.found_grid));
		opensByType(a, R.id.found_grid, products("GetSndProducts&PageNo=1&SndlvlId=4&KeyWord=%E5%85%B0%E4%BA%AD"));

		((EditText) a.findViewById(R.id.found_txt_keyword)).setText("没有这个");
		a.findViewById(R.id.found_btn_query).performClick();
		// A keyword with no match empties the grid.
		await(() -> count(a, R.id.found_grid) == 0);
		a.findViewById(R.id.found_img_back).performClick();
		assertTrue(a.isFinishing());
	}

	/**
	 * An address the requests cannot reach, used to make them fail.
	 */
	static final String CLOSED = "http://127.0.0.1:1/";

	@Test
	public void homePreviews() throws Exception {
		List<Map<String, String>> prepares = server.store.table("livePrepares");
		// A copy to restore in finally, since the server outlives this test.
		ArrayList<Map<String, String>> saved = new ArrayList<>(prepares);
		Map<String, String> first = server.store.first("livePrepares", "liveId", "301");
		// put returns the old value, which is kept in start for the restore.
		String start = first.put("StartTime", "2015-07-01 19:30"); // not yyyy/MM/dd HH:mm:ss
		try {
			HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
			ViewGroup list = (ViewGroup) a.findViewById(R.id.livePrepareListView);
			await(() -> count(a, R.id.product_grid) == 4 && list.getChildCount() > 0);
			TextView title = (TextView) list.getChildAt(0).findViewById(R.id.uc_liveprepare_title);
			assertEquals("2015-07-01 19:30 黄酒节开幕", title.getText().toString());

			prepares.clear(); // a refresh finds no previews: the rows shown stay usable
			PullToRefreshScrollView ptr = (PullToRefreshScrollView) a.findViewById(R.id.pull_refresh_scrollview);
			pull(ptr, false);
			// The product grid is refilled even though the previews are gone.
			await(() -> count(a, R.id.product_grid) == 4 && !ptr.isRefreshing());
			// Extra looper turns give late callbacks from the refresh time to run before the row
			// is tapped.
			for (int i = 0; i < 10; i++) {
				ShadowLooper.idleMainLooper();
				Thread.sleep(20);
			}
			assertEquals(LivePrepareActivity.class.getName(), tap(a, R.id.livePrepareListView, 0).getComponent().getClassName());
		} finally {
			first.put("StartTime", start);
			// Restoring rows in place keeps the same table object the server holds.
			prepares.clear();
			prepares.addAll(saved);
		}
	}

	@Test
	public void failedRefreshEmptiesTheGridAndStops() throws Exception {
		FoundActivity found = Robolectric.buildActivity(FoundActivity.class, new Intent().putExtra("Id", "4")).setup().get();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		await(() -> count(found, R.id.found_grid) > 0 && count(home, R.id.product_grid) == 4);
		for (Activity a : new Activity[] { found, home }) {
			// The home and category screens use different ids for the grid and its scroll view.
			int grid = a == home ? R.id.product_grid : R.id.found_grid;
			PullToRefreshScrollView ptr = (PullToRefreshScrollView) a.findViewById(a == home ? R.id.pull_refresh_scrollview : R.id.found_pull_refresh_scrollview);
			// The refresh request is made inside UcTest.offline, so it fails; the grid must then
			// be empty and the spinner stopped.
			UcTest.offline(() -> pull(ptr, false));
			ShadowLooper.idleMainLooper();
			assertFalse(ptr.isRefreshing());
			// getChildCount checks the views actually laid out, not just the adapter.
			assertEquals(0, ((ViewGroup) a.findViewById(grid)).getChildCount());
		}
	}

	@Test
	public void oldShellHomePageWithoutProducts() throws Exception {
		List<Map<String, String>> clips = server.store.table("clips");
		// Kept to put the clips back in finally.
		ArrayList<Map<String, String>> saved = new ArrayList<>(clips);
		Activity empty = Robolectric.buildActivity(Activity.class).setup().get();
		clips.clear();
		try {
			// With no clips, the old home shell must show an empty grid.
			empty.setContentView(new HomePage(empty));
			await(() -> count(empty, R.id.product_grid) == 0);
		} finally {
			clips.addAll(saved);
		}

		Activity failed = Robolectric.buildActivity(Activity.class).setup().get();
		String link = ConfigInfo.Link_PowerInterface;
		// Only the requests made while the page is built see the closed address. The link is
		// restored right after, so the pull below reaches the server and must fill the grid.
		ConfigInfo.Link_PowerInterface = CLOSED;
		try {
			failed.setContentView(new HomePage(failed)); // its first requests fail
		} finally {
			ConfigInfo.Link_PowerInterface = link;
		}
		ShadowLooper.idleMainLooper();
		pull((PullToRefreshScrollView) failed.findViewById(R.id.pull_refresh_scrollview), false);
		// A fresh pull after the failed start loads the first page again.
		await(() -> count(failed, R.id.product_grid) == 4);
	}

	@Test
	public void recycledCellsShowTheirOwnClip() throws Exception {
		ArrayList<ProductInfo> shown = products("GetProducts&PageNo=1"); // video, photo, text, photo
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ProductGridAdapter adapter = new ProductGridAdapter(shown, a);
		GridView grid = new GridView(a);
		View cell = null;
		// Passing the previous cell back as convertView makes every position reuse one view, so
		// each position must set both visibilities itself rather than keep the last clip's.
		for (int i = 0; i < shown.size(); i++) {
			cell = adapter.getView(i, cell, grid);
			int type = shown.get(i).getClipType();
			// Only video clips show the video mark; text clips hide the title.
			assertEquals(type == 0 ? View.VISIBLE : View.GONE, cell.findViewById(R.id.uc_productlist_video).getVisibility());
			assertEquals(type == 2 ? View.GONE : View.VISIBLE, cell.findViewById(R.id.uc_productlist_producttitle).getVisibility());
		}
	}

	@Test
	public void carouselTimerStopsOffTheWindow() throws Exception {
		HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View show = a.findViewById(R.id.slideshowView);
		ViewGroup parent = (ViewGroup) show.getParent();
		parent.removeView(show);
		// Taking the slideshow off the window shuts its timer down, and putting it back gives it a
		// running one.
		assertTrue(((ExecutorService) ReflectionHelpers.getField(show, "scheduledExecutorService")).isShutdown());
		parent.addView(show, 0);
		assertFalse(((ExecutorService) ReflectionHelpers.getField(show, "scheduledExecutorService")).isShutdown());
	}
}
