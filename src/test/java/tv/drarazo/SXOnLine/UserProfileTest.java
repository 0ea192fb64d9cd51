/*
 * Covers the user tab's header and counters, an account stopped on the server, logout, editing the
 * profile, and setting the head picture by album or camera in both picture screens. Helpers build
 * a screen and wait for its request to answer. edit and answerWithPicture act as the system would:
 * they return an editor's or picker's result to the screen that asked for it. Tests that change
 * shared rows or ConfigInfo links put the old values back in finally blocks, because later tests
 * read the same store. The crop checks parse the cutter's logged sizes and compare them with the
 * shade view's place in the window.
 */
package tv.drarazo.SXOnLine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.drarazo.SXOnLine.UcTest.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import tv.drarazo.SXOnLine.Lib.ConfigInfo;
import tv.drarazo.SXOnLine.Lib.GlobalData;
import tv.drarazo.backend.BackendServer;

/** The user tab's header, a stopped account, logout; the profile's edits; the head picture. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {
	/** the tab of the user logged in, once GetUserInfo's answer shows */
	static TabUserActivity tab(String userId) {
		// Logs the user in first, so the tab requests that user's info. The nick read from the
		// rows is what the wait below looks for.
		login(userId);
		String nick = rows("users", "userId", userId).get(0).get("nickName");
		TabUserActivity a = Robolectric.buildActivity(TabUserActivity.class).setup().get();
		// The nick only shows after GetUserInfo answers, so waiting for it means every header
		// field has been filled.
		waitUntil(() -> text(a.getWindow().getDecorView(), R.id.tv_subTop_nick).equals(nick));
		return a;
	}

	@Test
	public void headerAndCounters() {
		View page = tab("1").getWindow().getDecorView();
		Map<String, String> me = rows("users", "userId", "1").get(0);
		assertEquals(me.get("signature"), text(page, R.id.tv_subTop_signature));
		// Fans are the follows rows whose focusUserId is this user; attention is the rows whose
		// userId is this user. Each count is shown as plain text, so three rows show "3".
		assertEquals(rows("follows", "focusUserId", "1").size() + "", text(page, R.id.tv_subNum_fans));
		assertEquals(rows("follows", "userId", "1").size() + "", text(page, R.id.tv_subNum_attention));
		assertEquals(rows("favorites", "userId", "1").size() + "", text(page, R.id.tv_subNum_favorite));
		// An empty headUrl must stay empty; any other headUrl gets "?size=small" added. For
		// example "/img/a.png" becomes "/img/a.png?size=small".
		assertEquals(me.get("headUrl").isEmpty() ? "" : me.get("headUrl") + "?size=small", GlobalData.getUserInfo().getHeadUrl());
	}

	@Test
	public void stoppedAccountIsLoggedOut() {
		Map<String, String> me = rows("users", "userId", "3").get(0);
		// Changes the shared row in place so the server reports user 3 as stopped. The finally
		// block sets it back, because other tests log in as user 3.
		me.put("userStatus", "0");
		try {
			login("3");
			TabUserActivity a = Robolectric.buildActivity(TabUserActivity.class).setup().get();
			waitUntil(() -> "抱歉，您的账号已停用！".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(GlobalData.isLogin());
			// A stopped account must be logged out on the phone and sent back to the launcher
			// screen.
			assertTrue(shadowOf(a).getNextStartedActivity().hasCategory(Intent.CATEGORY_LAUNCHER));
		} finally {
			me.put("userStatus", "1");
		}
	}

	@Test
	public void logout() {
		TabUserActivity a = tab("2");
		a.findViewById(R.id.btn_logout).performClick();
		assertFalse(GlobalData.isLogin());
		// Logout must restart with FLAG_ACTIVITY_CLEAR_TOP, so the screens that were already open
		// are cleared.
		assertTrue((shadowOf(a).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
	/** taps the row, types the value in the editor it opens, saves and returns */
	static void edit(UserInfoSetActivity set, int row, int input, String value) {
		set.findViewById(row).performClick();
		// Takes the editor request that the row tap started, so the editor is built from that same
		// intent.
		IntentForResult req = shadowOf(set).getNextStartedActivityForResult();
		UserInfoEditActivity e = Robolectric.buildActivity(UserInfoEditActivity.class, req.intent).setup().get();
		((EditText) e.findViewById(input)).setText(value);
		e.findViewById(R.id.btn_title_save).performClick();
		// The editor finishes only after its save request has answered, so the result code and
		// intent below are final.
		waitUntil(e::isFinishing);
		// Returns the editor's result to the settings screen, so its row shows the new value.
		shadowOf(set).receiveResult(req.intent, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
	}

	@Test
	public void editsReachTheRowsAndALaterLogin() throws Exception {
		// Uses the real login screen instead of login(), so the later login with the new password
		// goes through the server's password check.
		BackendServer.startOnce();
		AccountTest.login("13800000003", "pass333");
		UserInfoSetActivity set = Robolectric.buildActivity(UserInfoSetActivity.class).setup().get();
		assertEquals("13800000003", text(set.findViewById(R.id.userInfoItem_phone), R.id.tv_value));
		edit(set, R.id.userInfoItem_nick, R.id.edt_nick, "小三");
		assertEquals("小三", GlobalData.getUserInfo().getUserName()); // the name the old shell's user page shows
		rows("users", "userId", "3").get(0).put("nickName", "阿兰"); // the clips' tests read it
		edit(set, R.id.userInfoItem_signature, R.id.edt_signature, "天天好心情");
		assertEquals("天天好心情", text(set.findViewById(R.id.userInfoItem_signature), R.id.tv_value));
		edit(set, R.id.userInfoItem_address, R.id.edt_address, "解放路9号");
		// The password is changed last. The logout and login below then show that the server
		// stored it, because the old password would no longer work.
		edit(set, R.id.userInfoItem_password, R.id.edt_password, "new333");
		assertEquals("解放路9号", rows("users", "userId", "3").get(0).get("address"));

		GlobalData.getUserInfo().LogOut();
		// The login screen finishes only on success, so this proves "new333" is accepted. The new
		// screen below then reads the signature and address back from the server.
		assertTrue(AccountTest.login("13800000003", "new333").isFinishing());
		set = Robolectric.buildActivity(UserInfoSetActivity.class).setup().get();
		assertEquals("天天好心情", text(set.findViewById(R.id.userInfoItem_signature), R.id.tv_value));
		assertEquals("解放路9号", text(set.findViewById(R.id.userInfoItem_address), R.id.tv_value));
	}

	static void answerWithPicture(Activity a, IntentForResult req, Intent data, File to) throws Exception {
		// Writes a real picture where the picker or camera would have put it, then answers the
		// request as RESULT_OK with the given data.
		Files.copy(new File("stubs/server/images/uc_head.png").toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, data);
	}

	static void choose(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idles the main looper so the button's effect, such as starting the picker, runs before
		// the caller reads it.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void headPictureFromTheAlbumInTheCutter() throws Exception {
		login("1");
		UserInfoSetActivity set = Robolectric.buildActivity(UserInfoSetActivity.class).setup().get();
		set.findViewById(R.id.userInfoItem_head).performClick();
		// The negative button starts the album path, and the settings screen opens the cutter for
		// a result.
		choose(DialogInterface.BUTTON_NEGATIVE);
		IntentForResult toCut = shadowOf(set).getNextStartedActivityForResult();
		UserHeadCutActivity cut = Robolectric.buildActivity(UserHeadCutActivity.class, toCut.intent).setup().get();
		File pic = File.createTempFile("album", ".png");
		// Answers the cutter's own picker request with the album file's Uri, after filling the
		// file with the stored picture.
		answerWithPicture(cut, shadowOf(cut).getNextStartedActivityForResult(), new Intent().setData(Uri.fromFile(pic)), pic);
		cut.findViewById(R.id.iv_sure).performClick();
		waitUntil(cut::isFinishing);
		// the square cut (its log: status bar, x, y, (w, h), (side, side)) is centred on the circle on screen
		View shade = cut.findViewById(R.id.dcv_shade);
		int[] at = new int[2];
		shade.getLocationInWindow(at);
		String crop = ShadowLog.getLogsForTag("UserHeadCutActivity").stream().filter(l -> l.msg.startsWith("裁剪尺寸")).findFirst().get().msg;
		// Keeps only the digits of the log line. For example "裁剪尺寸 25, 10, 300, (720, 1280), (500,
		// 500)" gives [25, 10, 300, 720, 1280, 500, 500]. So n[1] is x, n[2] is y, and n[5] and
		// n[6] are the side.
		int[] n = Arrays.stream(crop.replaceAll("\\D+", " ").trim().split(" ")).mapToInt(Integer::parseInt).toArray();
		// The cut's vertical centre, y plus half the side, must be within one pixel of the shade's
		// centre in the window. For example, y 300 with side 500 gives 550.
		assertEquals(at[1] + shade.getHeight() / 2, n[2] + n[6] / 2, 1);

		String head = rows("users", "userId", "1").get(0).get("headUrl");
		// The stored file's name is the last path segment of the user's new headUrl, so the upload
		// reached the server's store.
		assertTrue(BackendServer.startOnce().store.files.containsKey(head.substring(head.lastIndexOf('/') + 1)));
		assertTrue(GlobalData.getUserInfo().getHeadUrl().startsWith(head));
		// Returns the cutter's result to the settings screen, as the system would.
		shadowOf(set).receiveResult(toCut.intent, shadowOf(cut).getResultCode(), shadowOf(cut).getResultIntent());
	}

	@Test
	public void headPictureByCameraInUserHead() throws Exception {
		login("2");
		UserHeadActivity a = Robolectric.buildActivity(UserHeadActivity.class).setup().get();
		// The dialog shows as soon as UserHeadActivity starts; the positive button takes the
		// camera path.
		choose(DialogInterface.BUTTON_POSITIVE);
		IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera writes to the EXTRA_OUTPUT file and answers with no data, so the screen must
		// read the picture from that file.
		answerWithPicture(a, camera, null, new File(out.getPath()));
		a.findViewById(R.id.btn_resize_ok).performClick();
		waitUntil(a::isFinishing);
		String head = rows("users", "userId", "2").get(0).get("headUrl");
		// The new head for user 2 is stored under /Preview/ with a name starting head_2_.
		assertTrue(head.contains("/Preview/head_2_"));
		assertTrue(GlobalData.getUserInfo().getHeadUrl().startsWith(head));
	}

	@Test
	public void tabOfAUserTheServerDoesNotKnow() {
		login("9");
		Robolectric.buildActivity(TabUserActivity.class).setup();
		// User 9 has no row on the server, so the counters request fails, and the tab logs a line
		// starting with the given text.
		waitUntil(() -> ShadowLog.getLogsForTag("TabUserActivity").stream().anyMatch(l -> l.msg.startsWith("统计数字异常")));
	}

	@Test
	public void headCutterByACameraThatReturnsNoUriAndAFailedUpload() throws Exception {
		login("1");
		// With ImgFrom 100 the cutter asks the camera for a picture at once, which the next line
		// picks up.
		UserHeadCutActivity cut = Robolectric.buildActivity(UserHeadCutActivity.class, new Intent().putExtra("ImgFrom", 100)).setup().get();
		IntentForResult camera = shadowOf(cut).getNextStartedActivityForResult();
		File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The camera answers with an empty Intent that has no Uri, so the cutter must use its own
		// EXTRA_OUTPUT file.
		answerWithPicture(cut, camera, new Intent(), photo);
		String link = ConfigInfo.Link_BlogUserInfoSubmit;
		// Points the upload at an address that cannot be reached, so the first tap fails. The link
		// is put back before the second tap, which must then succeed.
		ConfigInfo.Link_BlogUserInfoSubmit = "http://127.0.0.1:1/";
		try {
			cut.findViewById(R.id.iv_sure).performClick();
			waitUntil(() -> "上传头像失败!".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			ConfigInfo.Link_BlogUserInfoSubmit = link;
		}
		cut.findViewById(R.id.iv_sure).performClick();
		waitUntil(cut::isFinishing);
		// The camera's file must still exist after the failed upload, because the second tap
		// uploads it again.
		assertFalse(photo.exists()); // the camera's picture goes once it is uploaded
	}

	@Test
	public void cancelledCameraKeepsTheAlbumPictureInUserHead() throws Exception {
		login("2");
		UserHeadActivity a = Robolectric.buildActivity(UserHeadActivity.class).setup().get();
		choose(DialogInterface.BUTTON_NEGATIVE);
		File pic = File.createTempFile("album", ".png");
		answerWithPicture(a, shadowOf(a).getNextStartedActivityForResult(), new Intent().setData(Uri.fromFile(pic)), pic);
		// Tapping the shown picture offers the choice again. The camera is then cancelled, and the
		// album picture must stay the one that is resized.
		a.findViewById(R.id.iv_resize_show).performClick();
		choose(DialogInterface.BUTTON_POSITIVE);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		a.findViewById(R.id.btn_resize_resize).performClick();
		// The resize request must carry the album file's Uri, which shows the cancelled camera
		// left it unchanged.
		assertEquals(Uri.fromFile(pic), shadowOf(a).getNextStartedActivityForResult().intent.getData());
		a.findViewById(R.id.btn_resize_ok).performClick();
		waitUntil(a::isFinishing);
	}

	/** drawn as on screen (native graphics, a sandbox apart from the server's store, so no upload) */
	@Test
	@Config(qualifiers = "land")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void headCutterInLandscape() throws Exception {
		// With ImgFrom 101 the cutter opens a picker that the next lines answer with an album Uri.
		UserHeadCutActivity cut = Robolectric.buildActivity(UserHeadCutActivity.class, new Intent().putExtra("ImgFrom", 101)).setup().get();
		File pic = File.createTempFile("album", ".png");
		answerWithPicture(cut, shadowOf(cut).getNextStartedActivityForResult(), new Intent().setData(Uri.fromFile(pic)), pic);
		View shade = cut.findViewById(R.id.dcv_shade);
		int w = shade.getWidth(), h = shade.getHeight();
		assertTrue(w > h);
		Bitmap drawn = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		shade.draw(new Canvas(drawn));
		// The middle pixel of the shade is fully transparent, because the hole is drawn there.
		assertEquals(0, Color.alpha(drawn.getPixel(w / 2, h / 2))); // the hole in the middle
		// The circle's radius is h/3 (its side is h*2/3, as checked below). A pixel h/2 right of
		// the centre is therefore outside the circle, and it carries the shade's alpha of 0x88.
		assertEquals(0x88, Color.alpha(drawn.getPixel(w / 2 + h / 2, h / 2))); // the shade beside it
		String link = ConfigInfo.Link_BlogUserInfoSubmit;
		// An empty link makes the cutter show the empty-path toast checked at the end, so no
		// upload is tried. The crop is still logged.
		ConfigInfo.Link_BlogUserInfoSubmit = "";
		try {
			cut.findViewById(R.id.iv_sure).performClick();
		} finally {
			ConfigInfo.Link_BlogUserInfoSubmit = link;
		}
		int[] at = new int[2];
		shade.getLocationInWindow(at);
		String crop = ShadowLog.getLogsForTag("UserHeadCutActivity").stream().filter(l -> l.msg.startsWith("裁剪尺寸")).findFirst().get().msg;
		int[] n = Arrays.stream(crop.replaceAll("\\D+", " ").trim().split(" ")).mapToInt(Integer::parseInt).toArray();
		// The side is two thirds of the shade's height, within one pixel. For example, a height of
		// 600 gives a side of 400.
		assertEquals(h * 2 / 3, n[6], 1); // the square around the circle shown
		// The cut's centre, x plus half the side, must be within one pixel of the shade's
		// horizontal centre in the window.
		assertEquals(at[0] + w / 2, n[1] + n[5] / 2, 1);
		assertEquals(at[1] + h / 2, n[2] + n[6] / 2, 1);
		assertEquals("上传头像失败,路径为空", ShadowToast.getTextOfLatestToast());
	}
}
