/*
 * Drives both launcher shells through Robolectric against the local backend, which is started once
 * for the class: MainActivity swaps page views in and out, and MainActivity_New switches tabs in a
 * TabHost. A test begins as a guest because the user info is cleared before it, and tests that
 * need a user call UcTest's login first. The helpers read a tab's highlight from the colour of its
 * label. The version tests poll the main looper with waitUntil, because the server's answers only
 * reach the screen through it.
 */
package tv.drarazo.SXOnLine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.drarazo.SXOnLine.UcTest.*;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import tv.drarazo.SXOnLine.Lib.EnvInfo;
import tv.drarazo.SXOnLine.Lib.GlobalData;
import tv.drarazo.SXOnLine.UI.FoundPage;
import tv.drarazo.SXOnLine.UI.HomePage;
import tv.drarazo.SXOnLine.UI.InvolvementPage;
import tv.drarazo.SXOnLine.UI.PowerLivePage;
import tv.drarazo.SXOnLine.UI.UserPage;
import tv.drarazo.backend.BackendServer;

/**
 * Both shells as the launcher starts them: tabs and their highlight, the guest gate, the back key, no network,
 * the version check. MainActivity_New's tab contents are its own activities, tested on their own.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellsTest {

	@BeforeClass
	public static void server() {
		// startOnce lets every test class share one server, whose store the version check and the
		// gated tabs read.
		BackendServer.startOnce();
	}

	@Before
	public void guest() {
		// Clearing the user before each test makes a shell see a guest unless the test logs in, so
		// the guest-gate tests rely on this running first.
		GlobalData.setUserInfo(null);
	}

	static <T extends Activity> T start(Class<T> shell) {
		// setup() runs create, start and resume, so a shell's startup checks, such as the network
		// test, have already run when this returns.
		return Robolectric.buildActivity(shell).setup().get();
	}

	/** the tab is highlighted: its word in tab_blue */
	static boolean lit(Activity a, int tab) {
		// Assumes each tab button is a ViewGroup whose second child is its label; any other layout
		// makes this cast fail.
		TextView word = (TextView) ((android.view.ViewGroup) a.findViewById(tab)).getChildAt(1);
		return word.getCurrentTextColor() == a.getResources().getColor(R.color.tab_blue);
	}

	static void onlyLit(Activity a, int[] tabs, int tab) {
		// Every tab is checked, so a stray highlight on another tab fails just as a missing one on
		// the chosen tab does.
		for (int t : tabs)
			assertEquals(t == tab, lit(a, t));
	}

	static final int[] NEW_TABS = { R.id.ll_home_new, R.id.ll_Found_new, R.id.ll_live_new, R.id.ll_play_new, R.id.ll_user_new };

	@Test
	public void newShellStartsOnHomeAndEachButtonSwitchesToItsTab() {
		login("1");
		MainActivity_New a = start(MainActivity_New.class);
		TabHost host = a.getTabHost();
		assertEquals("A_TAB", host.getCurrentTabTag());
		onlyLit(a, NEW_TABS, R.id.ll_home_new);
		// tags and screens are parallel to NEW_TABS by index.
		String[] tags = { "A_TAB", "B_TAB", "C_TAB", "D_TAB", "E_TAB" };
		Class<?>[] screens = { HomeActivity.class, ClassifyActivity.class, LiveEntranceActivity.class, TabPlayActivity.class,
				TabUserActivity.class };
		// Runs from the user tab back to home because the shell already shows home, so every click
		// here moves to a different tab, and the last click returns to A_TAB.
		for (int i = 4; i >= 0; i--) {
			// Checks each spec's content intent rather than a started activity, because the
			// TabHost hosts those screens itself.
			ShadowTabHost.ShadowTabSpec spec = Shadow.extract(((ShadowTabHost) Shadow.extract(host)).getSpecByTag(tags[i]));
			assertEquals(screens[i].getName(), spec.getContentAsIntent().getComponent().getClassName());
			a.findViewById(NEW_TABS[i]).performClick();
			assertEquals(tags[i], host.getCurrentTabTag());
			onlyLit(a, NEW_TABS, NEW_TABS[i]);
		}
	}

	@Test
	public void newShellSendsAGuestToLoginFromTheUserTab() {
		MainActivity_New a = start(MainActivity_New.class);
		a.findViewById(R.id.ll_user_new).performClick();
		// A guest's tap on the user tab starts login, and the shell neither switches to that tab
		// nor lights it.
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("A_TAB", a.getTabHost().getCurrentTabTag());
		assertFalse(lit(a, R.id.ll_user_new));
	}

	@Test
	public void newShellBackKeyGoesToTheHomeScreen() {
		MainActivity_New a = start(MainActivity_New.class);
		// A single back key-down is enough; the shell answers it by starting the home screen, not
		// by finishing.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent home = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void withoutNetworkBothShellsToastAndFinish() {
		for (Class<? extends Activity> shell : java.util.List.of(MainActivity.class, MainActivity_New.class)) {
			ConnectivityManager cm = (ConnectivityManager) GlobalData.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			// Set on every pass; with no active network the shell toasts and finishes during
			// setup().
			shadowOf(cm).setActiveNetworkInfo(null);
			// Reset so that the latest toast read below comes from this shell and not from the one
			// before it.
			ShadowToast.reset();
			assertTrue(start(shell).isFinishing());
			assertEquals("当前没有可用网络", ShadowToast.getTextOfLatestToast());
		}
	}

	static final int[] OLD_TABS = { R.id.ll_home, R.id.ll_search, R.id.ll_video, R.id.ll_play, R.id.ll_user };

	static Object page(MainActivity a) {
		// The old shell keeps its current page as the first child of llDetail, and each tab click
		// replaces it.
		return a.llDetail.getChildAt(0);
	}

	/** the page fills the area between the top and the tab bar */
	static void fills(MainActivity a) {
		// Layout runs on the main looper, so idling it first gives both views their measured
		// heights.
		ShadowLooper.idleMainLooper();
		assertEquals(a.llDetail.getHeight(), ((View) page(a)).getHeight());
	}

	@Test
	public void oldShellStartsOnHomeAndTheTabsSwapPages() {
		login("1");
		MainActivity a = start(MainActivity.class);
		assertTrue(page(a) instanceof HomePage);
		onlyLit(a, OLD_TABS, R.id.ll_home);
		fills(a);
		// The order matters: the video tab starts the live screen, and the play tab leaves a
		// chooser dialog open that the closing step below acts on.
		int[] order = { R.id.ll_search, R.id.ll_user, R.id.ll_video, R.id.ll_play };
		Class<?>[] pages = { FoundPage.class, UserPage.class, PowerLivePage.class, InvolvementPage.class };
		for (int i = 0; i < order.length; i++) {
			a.findViewById(order[i]).performClick();
			assertTrue(pages[i].isInstance(page(a)));
			onlyLit(a, OLD_TABS, order[i]);
			fills(a);
		}
		// the video page opened the live screen; the play page's chooser closes back to home
		assertEquals(PowerLiveActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Closing that chooser is what puts the home page back and lights the home tab again.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ibtnClose).performClick();
		assertTrue(page(a) instanceof HomePage);
		onlyLit(a, OLD_TABS, R.id.ll_home);
	}

	@Test
	public void oldShellHoldsAGuestsTabAndOpensItAfterLogin() throws Exception {
		MainActivity a = start(MainActivity.class);
		// Each gated tab asks a guest to log in with request code 0, and a LOGIN_FAIL result
		// leaves the home page in place.
		for (int tab : new int[] { R.id.ll_play, R.id.ll_video, R.id.ll_user }) {
			a.findViewById(tab).performClick();
			IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
			assertEquals(LoginActivity.class.getName(), req.intent.getComponent().getClassName());
			assertEquals(0, req.requestCode);
			shadowOf(a).receiveResult(req.intent, LoginActivity.LOGIN_FAIL, null);
			assertTrue(page(a) instanceof HomePage);
		}
		a.findViewById(R.id.ll_user).performClick();
		IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		// A real login on the login screen, with its result code handed back, makes the held user
		// tab open.
		LoginActivity login = AccountTest.login("13800000002", "abc123");
		shadowOf(a).receiveResult(req.intent, shadowOf(login).getResultCode(), null);
		assertTrue(page(a) instanceof UserPage);
		onlyLit(a, OLD_TABS, R.id.ll_user);
	}

	/** the update dialog the shell's version check showed, or null */
	static AlertDialog updateDialog() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView m = d.findViewById(android.R.id.message);
			// Matches on the message's opening words, because the rest of the message carries the
			// server's description and version.
			if (m != null && m.getText().toString().startsWith("有新的版本需要更新。"))
				return (AlertDialog) d;
		}
		return null;
	}

	@Test
	public void aNewerVersionIsOfferedAndTheUnsignedDownloadRefusedAndDeleted() {
		// The version the seed stores for the package file; the dialog's message ends with it.
		String ver = rows("clientVersion", "file", "SXOnLine.apk").get(0).get("version");
		for (Class<? extends Activity> shell : java.util.List.of(MainActivity.class, MainActivity_New.class)) {
			ShadowDialog.reset();
			ShadowToast.reset();
			start(shell);
			// The check's answer arrives off the main thread, so the dialog only appears after the
			// looper has been idled.
			waitUntil(() -> updateDialog() != null);
			assertEquals("有新的版本需要更新。\n修正了一些问题\n" + ver,
					((TextView) updateDialog().findViewById(android.R.id.message)).getText().toString());
			updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The download runs in the background; once the failed-check toast appears, the test
			// checks that downloading was announced and that the file is gone from the app root.
			waitUntil(() -> ShadowToast.showedToast("安装包校验失败"));
			assertTrue(ShadowToast.showedToast("正在下载..."));
			assertFalse(new File(EnvInfo.getAppRootPath(GlobalData.getContext()), "SXOnLine.apk").exists());
		}
	}

	@Test
	public void anEqualVersionShowsNothing() {
		// The same map instance is passed to remove in the finally block.
		Map<String, String> same = new HashMap<>(Map.of("version", "1", "desc", "同一版本", "file", "SXOnLine.apk"));
		BackendServer.startOnce().store.insert("clientVersion", same);
		try {
			// The two shells log the equal-version case under different tags, so each shell's wait
			// looks under its own tag.
			Map<Class<? extends Activity>, String> logTags = Map.of(MainActivity.class, "SXOnLine.MainActivity",
					MainActivity_New.class, "VersionUpdateUtil");
			for (Class<? extends Activity> shell : logTags.keySet()) {
				start(shell);
				// Waiting for the log line shows that the answer was handled, so the missing
				// dialog then means something.
				waitUntil(() -> ShadowLog.getLogsForTag(logTags.get(shell)).stream().anyMatch(l -> l.msg.contains("同一版本")));
				assertNull(updateDialog());
			}
		} finally {
			// Removed in finally so that a failed assertion does not leave the extra row behind
			// for the other version test.
			BackendServer.startOnce().store.table("clientVersion").remove(same);
		}
	}
}
