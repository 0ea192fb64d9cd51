/*
 * Static helpers the user-centre tests import. They read the backend store and log a user in by
 * inserting a session row and saving it into GlobalData's user. They also poll the main looper,
 * confirm dialogs, run a step against an unreachable server and read list rows and their texts.
 * Answers from network threads only reach the screens when the looper is idled, which these
 * helpers do.
 */
package tv.drarazo.SXOnLine;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import tv.drarazo.SXOnLine.Entity.UserInfo;
import tv.drarazo.SXOnLine.Lib.ConfigInfo;
import tv.drarazo.SXOnLine.Lib.GlobalData;
import tv.drarazo.backend.BackendServer;

/** What the user-centre tests share: the server's rows, a logged-in user, waiting for answers, lists. */
class UcTest {

	static List<Map<String, String>> rows(String table, String field, String value) {
		// Matches exact strings only; a row without the field never matches, since
		// value.equals(null) is false.
		return BackendServer.startOnce().store.find(table, r -> value.equals(r.get(field)));
	}

	/** the user as login leaves it in GlobalData, with a session the server issued */
	static UserInfo login(String userId) {
		// The session key is "uc" plus the id, for example uc1, and is inserted only once per id.
		String key = "uc" + userId;
		if (rows("sessions", "sessionKey", key).isEmpty())
			BackendServer.startOnce().store.insert("sessions", new HashMap<>(Map.of("sessionKey", key, "userId", userId)));
		// Changes the user that GlobalData already holds rather than setting a new one.
		UserInfo u = GlobalData.getUserInfo();
		u.setUserID(userId);
		u.setUserName("user" + userId);
		u.setSessionKey(key);
		u.setSessionID(key);
		u.save();
		return u;
	}

	/** runs the main looper until the condition holds (answers arrive on loopj threads) */
	static void waitUntil(BooleanSupplier done) {
		// At most 300 rounds with a 10 ms sleep, about three seconds plus looper time, then one
		// last idle before the assert.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		ShadowLooper.idleMainLooper();
		assertTrue("timed out", done.getAsBoolean());
	}

	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** does what the user does while the link the lists build their requests from points at a closed port, until the request fails */
	static void offline(Runnable step) {
		String link = ConfigInfo.Link_PowerInterface;
		// Points the link at port 1 on the loopback, so the lists' requests fail.
		ConfigInfo.Link_PowerInterface = "http://127.0.0.1:1/PowerInterface/";
		try {
			ShadowToast.reset();
			step.run();
			waitUntil(() -> "网络请求失败,请检查手机网络".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Restored in finally so that a timed-out wait does not leave later tests offline.
			ConfigInfo.Link_PowerInterface = link;
		}
	}

	/** the user pulls the list up and lets go: the view refreshes until the screen completes it */
	static void pullAndRelease(PullToRefreshBase<ScrollView> view) {
		// false puts the view into its refreshing state without scrolling; pullUp then calls the
		// listener as a release would.
		view.setRefreshing(false);
		try {
			pullUp(view);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** the screen the activity started, and its "Id" */
	static String started(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// The short class name starts with a dot for classes in the app's package, for example
		// ".BlogSpaceActivity 501".
		return i.getComponent().getShortClassName() + " " + i.getExtras().get("Id");
	}

	static int count(ListView list) {
		// Returns -1 when there is no adapter, so a wait for a count of 0 cannot pass before the
		// list is set up.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	/** a row as the list draws it */
	static View row(ListView list, int position) {
		// Builds a new row view from the adapter rather than reading one the list has drawn.
		return list.getAdapter().getView(position, null, list);
	}

	/** the position of the row whose view shows the text, or -1 */
	static int find(ListView list, int id, String text) {
		for (int i = 0; i < count(list); i++)
			if (text(row(list, i), id).equals(text))
				return i;
		return -1;
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** the user pulls the list up for the next page */
	@SuppressWarnings("unchecked")
	static void pullUp(PullToRefreshBase<ScrollView> view) throws Exception {
		// The library keeps the two-way listener in a private field, and reading it by reflection
		// lets the test call onPullUpToRefresh directly; a renamed field fails with
		// NoSuchFieldException.
		java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<ScrollView>) f.get(view)).onPullUpToRefresh(view);
	}
}
