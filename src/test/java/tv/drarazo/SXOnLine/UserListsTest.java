/*
 * Checks the user-centre list screens against the backend store for seed user 1, or user 2 for
 * follows. Each test waits until the first page has loaded and compares rows with store rows. It
 * then taps a row or its button, confirms the dialog where one appears, and waits for the store to
 * change. A first page holds at most five rows, hence the Math.min(5, ...) expectations. The last
 * test runs a delete and a pull while the request link points at a closed port.
 */
package tv.drarazo.SXOnLine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static tv.drarazo.SXOnLine.UcTest.*;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/** The user's lists: comments, fans, follows, favourites, posts. */
@RunWith(RobolectricTestRunner.class)
public class UserListsTest {

	@Before
	public void user() {
		// Every test starts as user 1, and the follows test switches to user 2 before building its
		// screen.
		login("1");
	}

	@Test
	public void deleteAComment() {
		UserCommentActivity a = Robolectric.buildActivity(UserCommentActivity.class).setup().get();
		ListView list = a.findViewById(R.id.usercomment_list);
		int mine = rows("comments", "userId", "1").size();
		// The first page shows up to five of the user's comments; for example, eight comments give
		// five rows.
		waitUntil(() -> count(list) == Math.min(5, mine));
		String remarkId = rows("comments", "userId", "1").get(0).get("remarkId");
		assertEquals(rows("comments", "remarkId", remarkId).get(0).get("commentDesc"), text(row(list, 0), R.id.uc_usercomment_desc));
		// The delete asks first, and confirm presses the dialog's positive button.
		row(list, 0).findViewById(R.id.uc_usercomment_delete).performClick();
		confirm();
		waitUntil(() -> rows("comments", "remarkId", remarkId).isEmpty());
		// After the store has lost the comment, the list shows one row fewer.
		assertEquals(Math.min(5, mine) - 1, count(list));
	}
	static boolean follows(String userId, String focusUserId) {
		// Whether userId follows focusUserId in the store.
		return rows("follows", "userId", userId).stream().anyMatch(f -> focusUserId.equals(f.get("focusUserId")));
	}

	@Test
	public void fansFollowBackOrUnfollowAndOpenASpace() {
		UserFansActivity a = Robolectric.buildActivity(UserFansActivity.class).setup().get();
		ListView list = a.findViewById(R.id.userfans_list);
		int fans = rows("follows", "focusUserId", "1").size();
		waitUntil(() -> count(list) == Math.min(5, fans));
		String fan = rows("follows", "focusUserId", "1").get(0).get("userId");
		// The label depends on whether user 1 already follows the fan back; unfollowing asks for
		// confirmation, while following does not.
		boolean back = follows("1", fan);
		assertEquals(back ? "取消关注" : "关   注", text(row(list, 0), R.id.uc_userfans_btnfocus));
		row(list, 0).findViewById(R.id.uc_userfans_btnfocus).performClick();
		if (back)
			confirm();
		// Waits until the store's follow state flips, after which the label has flipped too.
		waitUntil(() -> follows("1", fan) != back);
		assertEquals(back ? "关   注" : "取消关注", text(row(list, 0), R.id.uc_userfans_btnfocus));
		list.performItemClick(null, 0, 0);
		// Tapping the row opens the fan's space with the fan's id.
		assertEquals(".BlogSpaceActivity " + fan, started(a));
	}

	@Test
	public void followsUnfollowAfterTheConfirm() {
		login("2");
		UserAttentionActivity a = Robolectric.buildActivity(UserAttentionActivity.class).setup().get();
		ListView list = a.findViewById(R.id.userfocus_list);
		int follows = rows("follows", "userId", "2").size();
		waitUntil(() -> count(list) == Math.min(5, follows));
		String first = rows("follows", "userId", "2").get(0).get("focusUserId");
		list.performItemClick(null, 0, 0);
		assertEquals(".BlogSpaceActivity " + first, started(a));
		row(list, 0).findViewById(R.id.uc_userfocus_btnfocus).performClick();
		confirm();
		waitUntil(() -> !follows("2", first));
		// Unfollowing drops that row from the list.
		assertEquals(Math.min(5, follows) - 1, count(list));
	}

	@Test
	public void favouritesOpenByTypeAndRemove() {
		UserFavoriteActivity a = Robolectric.buildActivity(UserFavoriteActivity.class).setup().get();
		ListView list = a.findViewById(R.id.userfavorite_list);
		int favs = rows("favorites", "userId", "1").size();
		waitUntil(() -> count(list) == Math.min(5, favs));
		// Rows are located by title so that the test does not depend on their order.
		int video = find(list, R.id.uc_userfavorite_title, "老街夜景"), text = find(list, R.id.uc_userfavorite_title, "茴香豆");
		list.performItemClick(null, video, video);
		assertEquals(".VideoInfoActivity 501", started(a));
		// A video favourite opens the video screen and a text favourite opens the text screen.
		list.performItemClick(null, text, text);
		assertEquals(".TextInfoActivity 502", started(a));
		row(list, text).findViewById(R.id.uc_userfavorite_btnfavorite).performClick();
		confirm();
		// Removal is checked in the store by count, and then the title must be gone from the list.
		waitUntil(() -> rows("favorites", "userId", "1").size() == favs - 1);
		assertEquals(-1, find(list, R.id.uc_userfavorite_title, "茴香豆"));
	}

	@Test
	public void postsByStatusOpenWhenApprovedAndDelete() {
		// Id "0" is expected to list the posts not yet approved, and the count below filters the
		// store the same way.
		UserPublishActivity a = Robolectric.buildActivity(UserPublishActivity.class, new Intent().putExtra("Id", "0")).setup().get();
		ListView list = a.findViewById(R.id.userpublish_list);
		long pending = rows("clips", "userId", "1").stream().filter(c -> !"审核通过".equals(c.get("clipStatus"))).count();
		waitUntil(() -> count(list) == Math.min(5, pending));
		int p = find(list, R.id.uc_userpublish_title, "乌篷船");
		assertEquals("待审核", text(row(list, p), R.id.uc_userpublish_status));
		list.performItemClick(null, p, p);
		// A pending post opens nothing.
		assertNull(shadowOf(a).getNextStartedActivity());
		row(list, p).findViewById(R.id.uc_userpublish_delete).performClick();
		confirm();
		waitUntil(() -> rows("clips", "clipId", "503").isEmpty());

		// Id "1" is expected to list approved posts, which do open their screens.
		UserPublishActivity mine = Robolectric.buildActivity(UserPublishActivity.class, new Intent().putExtra("Id", "1")).setup().get();
		ListView approved = mine.findViewById(R.id.userpublish_list);
		long n = rows("clips", "userId", "1").stream().filter(c -> "审核通过".equals(c.get("clipStatus"))).count();
		waitUntil(() -> count(approved) == Math.min(5, n));
		int v = find(approved, R.id.uc_userpublish_title, "老街夜景");
		approved.performItemClick(null, v, v);
		assertEquals(".VideoInfoActivity 501", started(mine));
	}

	/** the row the list shows with the text */
	static View shown(ListView list, int id, String text) {
		// Searches only the rows the list has laid out as children, unlike find, which builds rows
		// from the adapter; returns null if no shown row has the text.
		for (int i = 0; i < list.getChildCount(); i++)
			if (text(list.getChildAt(i), id).equals(text))
				return list.getChildAt(i);
		return null;
	}

	/** a delete whose request fails takes the row off at once, so the next delete acts on the row it is pressed on */
	@Test
	public void aDeleteAndAPullWhoseRequestsFail() {
		UserCommentActivity a = Robolectric.buildActivity(UserCommentActivity.class).setup().get();
		ListView list = a.findViewById(R.id.usercomment_list);
		// Waits for at least two drawn rows, since the test deletes two.
		waitUntil(() -> list.getChildCount() > 1);
		List<Map<String, String>> mine = rows("comments", "userId", "1");
		int n = count(list);
		offline(() -> {
			// This delete's request fails, yet per the note above its row still goes.
			shown(list, R.id.uc_usercomment_desc, mine.get(0).get("commentDesc")).findViewById(R.id.uc_usercomment_delete).performClick();
			confirm();
		});
		String second = mine.get(1).get("remarkId");
		// The second comment is found by its text again, so the click lands on that comment even
		// though positions have shifted.
		shown(list, R.id.uc_usercomment_desc, mine.get(1).get("commentDesc")).findViewById(R.id.uc_usercomment_delete).performClick();
		confirm();
		waitUntil(() -> rows("comments", "remarkId", second).isEmpty());
		// Two rows fewer: one from the failed delete and one from the successful one.
		assertEquals(n - 2, count(list));

		PullToRefreshBase<ScrollView> pull = a.findViewById(R.id.usercomment_scrollview);
		// A pull whose request fails must leave the view out of its refreshing state.
		offline(() -> pullAndRelease(pull));
		assertFalse(pull.isRefreshing());
	}
}
