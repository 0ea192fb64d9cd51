package tv.drarazo.SXOnLine;

import static org.junit.Assert.assertEquals;
import static tv.drarazo.SXOnLine.UcTest.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.widget.ListView;

/** The user's lists: comments, fans, follows, favourites, posts. */
@RunWith(RobolectricTestRunner.class)
public class UserListsTest {

	@Before
	public void user() {
		login("1");
	}

	@Test
	public void deleteAComment() {
		UserCommentActivity a = Robolectric.buildActivity(UserCommentActivity.class).setup().get();
		ListView list = a.findViewById(R.id.usercomment_list);
		int mine = rows("comments", "userId", "1").size();
		waitUntil(() -> count(list) == Math.min(5, mine));
		String remarkId = rows("comments", "userId", "1").get(0).get("remarkId");
		assertEquals(rows("comments", "remarkId", remarkId).get(0).get("commentDesc"), text(row(list, 0), R.id.uc_usercomment_desc));
		row(list, 0).findViewById(R.id.uc_usercomment_delete).performClick();
		confirm();
		waitUntil(() -> rows("comments", "remarkId", remarkId).isEmpty());
		assertEquals(Math.min(5, mine) - 1, count(list));
	}
}
