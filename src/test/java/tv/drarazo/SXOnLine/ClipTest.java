/*
 * Drives the clip screens (text, video, photo) and a user's space screen under Robolectric against
 * one in-process backend, and compares what they show with rows read straight from the server's
 * store. Each test opens an activity with an "Id" extra through open, then polls with
 * AccountTest.await until the views are filled, because the data arrives asynchronously. A @Before
 * hook clears the current user so every test starts as a guest, and tests that need an account
 * call AccountTest.login first. Counts of comments, favourites, fans and clips are read from the
 * store at run time, so the expectations hold whatever earlier tests left in the shared data.
 */
package tv.drarazo.SXOnLine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.drarazo.SXOnLine.AccountTest.await;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import tv.drarazo.SXOnLine.Lib.GlobalData;
import tv.drarazo.backend.BackendServer;

/** The clip detail (text, video, photo), comments, follow and favourite, a user's space; their rules. */
@RunWith(RobolectricTestRunner.class)
public class ClipTest {

	/**
	 * Shared by all tests of the class. Its store keeps its contents between tests, which is why
	 * expected values are queried from it instead of being fixed.
	 */
	static BackendServer server;

	@BeforeClass
	public static void startServer() {
		// Runs once before any test of the class and keeps the handle for the store queries in the
		// helpers below.
		server = BackendServer.startOnce();
	}

	@Before
	public void guest() {
		// GlobalData is static, so without this reset a login made by one test would carry into
		// the next.
		GlobalData.setUserInfo(null);
	}

	/**
	 * Clip screens take the id as an int and the user space takes it as a String, so the extra is
	 * put with the matching type; any non-Integer argument is cast to String. setup() runs create,
	 * start and resume, so loading has begun when this returns.
	 */
	static <T extends Activity> T open(Class<T> screen, Object id) {
		Intent intent = id instanceof Integer ? new Intent().putExtra("Id", (Integer) id) : new Intent().putExtra("Id", (String) id);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int comments(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.textinfo_comment_list);
		// Returns -1 while the list has no adapter yet. This lets await conditions tell "not
		// loaded" (-1) apart from "loaded with no comments" (0).
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	static int rows(String table, String field, String value) {
		// Counts rows whose field equals value as a string. value must not be null, because equals
		// is called on it.
		return server.store.find(table, r -> value.equals(r.get(field))).size();
	}

	static int background(Activity a, int id) {
		// Gives the drawable resource the view's background was made from, so a toggle's state can
		// be compared with R.drawable constants.
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void textClipWithComments() throws Exception {
		// The click count is read before the screen opens, because opening it adds one view. For
		// example, a stored 5 must be shown as two spaces, then 6, then the suffix.
		int clicks = Integer.parseInt(server.store.first("clips", "clipId", "103").getOrDefault("clipTotalClicks", "0"));
		TextInfoActivity a = open(TextInfoActivity.class, 103);
		// Waits for both the comment adapter and the user name, since the clip details and its
		// comments arrive separately.
		await(() -> comments(a) >= 0 && text(a, R.id.textinfo_username).length() > 0);
		assertEquals("阿兰", text(a, R.id.textinfo_username));
		assertEquals("2015-06-08 20:00:00", text(a, R.id.textinfo_producttime));
		assertEquals("  " + (clicks + 1) + "次浏览", text(a, R.id.textinfo_totalclicks));
		assertEquals("今晚鲁镇演社戏，大家都去。", text(a, R.id.textinfo_desc).trim());
		assertEquals("风俗文化", text(a, R.id.textinfo_sndlvldesc));
		// Address and buy rows stay hidden for this text clip; the photo clip in
		// videoAndPhotoClips expects the buy row to be visible.
		assertEquals(View.GONE, a.findViewById(R.id.textinfo_useraddressLayout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.textinfo_buylayout).getVisibility());
		assertEquals(rows("comments", "clipId", "103"), comments(a));
		// The category opens a screen with the String Id "6", and the user name opens
		// BlogSpaceActivity.
		a.findViewById(R.id.textinfo_sndlvldesc).performClick();
		assertEquals("6", shadowOf(a).getNextStartedActivity().getStringExtra("Id"));
		a.findViewById(R.id.textinfo_username).performClick();
		assertEquals(BlogSpaceActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unknownClipShowsNothing() throws Exception {
		// 9999 has no clip. The test waits for an adapter with zero items, then idles the main
		// looper ten more times so late callbacks have run before checking that the name stays
		// empty and the empty view shows.
		TextInfoActivity a = open(TextInfoActivity.class, 9999);
		await(() -> comments(a) == 0);
		for (int i = 0; i < 10; i++)
			ShadowLooper.idleMainLooper();
		assertEquals("", text(a, R.id.textinfo_username));
		assertEquals(View.VISIBLE, a.findViewById(R.id.textinfo_empty).getVisibility());
	}

	@Test
	public void videoAndPhotoClips() throws Exception {
		VideoInfoActivity v = open(VideoInfoActivity.class, 101);
		await(() -> text(v, R.id.textinfo_username).length() > 0);
		assertEquals(View.VISIBLE, v.findViewById(R.id.textinfo_productpic).getVisibility());

		PhotoInfoActivity p = open(PhotoInfoActivity.class, 102);
		ViewGroup photos = (ViewGroup) p.findViewById(R.id.photoinfo_viewGroup);
		await(() -> photos.getChildCount() > 0 && text(p, R.id.textinfo_username).length() > 0);
		// One child view is expected per store row in photos for clip 102.
		assertEquals(rows("photos", "clipId", "102"), photos.getChildCount());
		assertEquals(View.VISIBLE, p.findViewById(R.id.textinfo_buylayout).getVisibility());
		assertEquals("28.00", text(p, R.id.textinfo_buyprice));
		assertEquals("人民路8号", text(p, R.id.textinfo_useraddress));
	}

	@Test
	public void commentWhenLoggedIn() throws Exception {
		AccountTest.login("13800000002", "abc123");
		TextInfoActivity a = open(TextInfoActivity.class, 106);
		await(() -> comments(a) >= 0 && text(a, R.id.textinfo_username).length() > 0);
		// before is taken after the screen has loaded, so the posted comment must raise the count
		// by exactly one.
		int before = rows("comments", "clipId", "106");
		// Clearing toasts first means the null check below proves that the empty submit showed no
		// toast at all.
		ShadowToast.reset();
		a.findViewById(R.id.textinfo_commentsubmit).performClick(); // empty: nothing is sent
		for (int i = 0; i < 10; i++)
			ShadowLooper.idleMainLooper();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(before, rows("comments", "clipId", "106"));

		((EditText) a.findViewById(R.id.textinfo_commentdesc)).setText("写得好");
		a.findViewById(R.id.textinfo_commentsubmit).performClick();
		// The list reaching before + 1 shows that the comments were reloaded after posting. The
		// field must then be empty, and the stored row must carry userId "2", the account logged
		// in above.
		await(() -> comments(a) == before + 1);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(a, R.id.textinfo_commentdesc));
		assertEquals("2", server.store.find("comments", c -> "写得好".equals(c.get("commentDesc"))).get(0).get("userId"));
	}

	@Test
	public void followAndFavouriteToggle() throws Exception {
		TextInfoActivity guest = open(TextInfoActivity.class, 101);
		await(() -> text(guest, R.id.textinfo_username).length() > 0);
		// As a guest, both buttons open LoginDialogActivity instead of sending anything.
		for (int id : new int[] { R.id.textinfo_focus, R.id.textinfo_favorite }) {
			guest.findViewById(id).performClick();
			assertEquals(LoginDialogActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
		}

		AccountTest.login("13800000002", "abc123");
		TextInfoActivity a = open(TextInfoActivity.class, 101);
		// User 2's follow of user 1 may be in either state from earlier runs, so it is read from
		// the store. follow is the icon expected now and unfollow the one after one tap, and a
		// second tap must bring follow back.
		boolean following = !server.store.find("follows", f -> "2".equals(f.get("userId")) && "1".equals(f.get("focusUserId"))).isEmpty();
		int follow = following ? R.drawable.button_guanzhu_quxiao : R.drawable.button_guanzhu;
		int unfollow = following ? R.drawable.button_guanzhu : R.drawable.button_guanzhu_quxiao;
		String favourites = String.valueOf(rows("favorites", "clipId", "101"));
		await(() -> background(a, R.id.textinfo_focus) == follow && text(a, R.id.textinfo_favoritecount).equals(favourites));
		a.findViewById(R.id.textinfo_focus).performClick();
		await(() -> background(a, R.id.textinfo_focus) == unfollow);
		a.findViewById(R.id.textinfo_focus).performClick();
		await(() -> background(a, R.id.textinfo_focus) == follow);

		boolean favoured = !server.store.find("favorites", f -> "2".equals(f.get("userId")) && "101".equals(f.get("clipId"))).isEmpty();
		// The count expected after one tap: with 3 favourites and the clip not yet favoured it is
		// "4", and if already favoured it is "2". The second tap must restore the original.
		String toggled = String.valueOf(Integer.parseInt(favourites) + (favoured ? -1 : 1));
		a.findViewById(R.id.textinfo_favorite).performClick();
		await(() -> text(a, R.id.textinfo_favoritecount).equals(toggled));
		a.findViewById(R.id.textinfo_favorite).performClick();
		await(() -> text(a, R.id.textinfo_favoritecount).equals(favourites));
	}

	@Test
	public void userSpaceWithFollowAndClips() throws Exception {
		AccountTest.login("13800000002", "abc123");
		BlogSpaceActivity a = open(BlogSpaceActivity.class, "1");
		GridView grid = (GridView) a.findViewById(R.id.personalspaceinfo_grid);
		await(() -> text(a, R.id.personalspaceinfo_fans).length() > 0 && grid.getAdapter() != null);
		assertEquals("城南小店", text(a, R.id.personalspaceinfo_username));
		assertEquals("欢迎光临", text(a, R.id.personalspaceinfo_signature));
		// Only user 1's clips whose clipStatus equals the shown status value are expected, both in
		// the grid and in the publish count.
		int clips = server.store.find("clips", c -> "1".equals(c.get("userId")) && "审核通过".equals(c.get("clipStatus"))).size();
		assertEquals(clips, grid.getAdapter().getCount());
		assertEquals(String.valueOf(clips), text(a, R.id.personalspaceinfo_publishcount));
		// Tapping the first cell must open clip 101 with an int Id.
		grid.performItemClick(null, 0, 0);
		assertEquals(101, shadowOf(a).getNextStartedActivity().getIntExtra("Id", 0));

		int fans = Integer.parseInt(text(a, R.id.personalspaceinfo_fans));
		a.findViewById(R.id.personalspaceinfo_btnfocus).performClick();
		// Whether this tap adds or removes a fan depends on the stored follow state, so only a
		// change of exactly one is required; the second tap must return to the start value.
		await(() -> Math.abs(Integer.parseInt(text(a, R.id.personalspaceinfo_fans)) - fans) == 1);
		a.findViewById(R.id.personalspaceinfo_btnfocus).performClick();
		await(() -> Integer.parseInt(text(a, R.id.personalspaceinfo_fans)) == fans);
	}

	@Test
	public void tapsBeforeTheClipLoadsAndCommentAfterLogin() throws Exception {
		Intent intent = new Intent().putExtra("Id", 106);
		// The activity is only created and not awaited, so these taps land before the clip
		// arrives, and none of them may start an activity.
		TextInfoActivity guest = Robolectric.buildActivity(TextInfoActivity.class, intent).create().get();
		for (int id : new int[] { R.id.textinfo_username, R.id.textinfo_userimage, R.id.textinfo_sndlvldesc })
			guest.findViewById(id).performClick(); // the clip has not arrived yet: nothing opens
		assertNull(shadowOf(guest).getNextStartedActivity());

		AccountTest.login("13800000002", "abc123");
		// A second screen, created after login, gets focus and favourite taps before its data
		// arrives; the test only needs no exception to escape.
		TextInfoActivity early = Robolectric.buildActivity(TextInfoActivity.class, intent).create().get();
		early.findViewById(R.id.textinfo_focus).performClick();
		early.findViewById(R.id.textinfo_favorite).performClick();

		// The screen created as a guest posts a comment after the login, and the comment must
		// reach the store.
		await(() -> text(guest, R.id.textinfo_username).length() > 0);
		int before = rows("comments", "clipId", "106");
		((EditText) guest.findViewById(R.id.textinfo_commentdesc)).setText("登录后评论");
		guest.findViewById(R.id.textinfo_commentsubmit).performClick();
		await(() -> rows("comments", "clipId", "106") == before + 1);
	}
}
