/*
 * Exercises TabPlayActivity's publishing form against the backend replacement. Tests log in seed
 * user 2 with a saved session, open the tab and wait until both the category and promotion grids
 * are filled. They answer picker and camera requests with files the test writes, then read the
 * server's store to check what was posted. Every click is followed by idling the main looper, and
 * network results are polled with waitFor.
 */
package tv.drarazo.SXOnLine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import tv.drarazo.SXOnLine.Entity.UserInfo;
import tv.drarazo.SXOnLine.Lib.GlobalData;
import tv.drarazo.backend.BackendServer;

/** Publishing from the new shell's tab (TabPlayActivity) on the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class TabPlayActivityTest {

	/**
	 * Held so that tests can seed and read its store directly.
	 */
	static BackendServer server;

	@BeforeClass
	public static void start() {
		server = BackendServer.startOnce();
	}

	/** User 2 of the seed with a session the server issued, saved as the app saves a login. */
	static void login() {
		Map<String, String> session = new LinkedHashMap<>();
		session.put("sessionKey", "publish-test");
		session.put("userId", "2");
		// Inserted only when missing, so calling login in every test leaves a single session row.
		if (server.store.first("sessions", "sessionKey", "publish-test") == null)
			server.store.insert("sessions", session);
		save("2", "publish-test");
	}

	static void save(String userId, String sessionKey) {
		UserInfo info = new UserInfo();
		info.setUserID(userId);
		info.setSessionKey(sessionKey);
		info.save();
		// The instance that was just saved is not put into GlobalData; a new UserInfo is.
		GlobalData.setUserInfo(new UserInfo());
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls for up to five seconds, idling the main looper every 20 ms so callbacks posted
		// from network threads run; the final assert fails the test on timeout.
		for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	/** The tab as MainActivity_New opens it, logged in, once both grids have loaded. */
	static TabPlayActivity open() throws InterruptedException {
		login();
		TabPlayActivity a = Robolectric.buildActivity(TabPlayActivity.class,
				new Intent(GlobalData.getContext(), TabPlayActivity.class)).setup().get();
		// Both grids are filled from network answers, so the form is only ready once both are set.
		waitFor(() -> a.gvrItemType != null && a.gvrPromotion != null);
		return a;
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling after the click runs whatever the click handler posted.
		ShadowLooper.idleMainLooper();
	}

	/** Answers the picker or camera the screen started last with this file. */
	static File pick(Activity a, String name, boolean capture) throws Exception {
		IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		// A capture request names its output file in EXTRA_OUTPUT, so the test writes there and
		// returns no data, as a camera does. An album pick is written to the cache directory and
		// returned as the result's data Uri.
		File f = capture ? new File(((Uri) req.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())
				: new File(a.getCacheDir(), name);
		// The content carries the name, so uploads can later be compared with the sent files byte
		// for byte.
		Files.write(f.toPath(), ("bytes of " + name).getBytes());
		shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, capture ? null : new Intent().setData(Uri.fromFile(f)));
		return f;
	}

	/** The add button's dialog, second item: the album. */
	static void addFromAlbum(TabPlayActivity a) {
		a.btnAddPic.performClick();
		// Item index 1 of the add dialog is the album.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
	}

	static List<Map<String, String>> clipsOf(String userId, String type) {
		// Tests pass the clip type as a string: "2" for text posts and "1" for photo posts.
		return server.store.find("clips", r -> userId.equals(r.get("userId")) && type.equals(r.get("clipType")));
	}

	@Test
	public void aGuestLogsInFirstAndThenGetsTheForm() throws Exception {
		// With an empty id and session, the tab toasts and sends the user to login instead of
		// showing the form.
		save("", "");
		TabPlayActivity a = Robolectric.buildActivity(TabPlayActivity.class,
				new Intent(GlobalData.getContext(), TabPlayActivity.class)).setup().get();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), req.intent.getComponent().getClassName());
		// The login screen is built from the very intent the tab sent, so its result can be
		// returned through receiveResult.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, req.intent).setup().get();
		((EditText) login.findViewById(R.id.edt_login_username)).setText("13800000002");
		((EditText) login.findViewById(R.id.edt_login_password)).setText("abc123");
		click(login, R.id.btn_login);
		waitFor(login::isFinishing);
		shadowOf(a).receiveResult(req.intent, shadowOf(login).getResultCode(), null);
		waitFor(() -> a.gvrItemType != null && a.gvrPromotion != null);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_tabplay_dialog_cover).getVisibility());
		assertEquals("2", a.mUserInfo.getUserID());
	}

	@Test
	public void thePanelSetsTheFormAndCloseAndCancelActAsCoded() throws Exception {
		TabPlayActivity a = open();
		View cover = a.findViewById(R.id.ll_tabplay_dialog_cover);
		assertEquals(View.VISIBLE, cover.getVisibility());
		click(a, R.id.ibtnClose); // nothing chosen yet: the app restarts
		assertEquals(Intent.ACTION_MAIN, shadowOf(a).getNextStartedActivity().getAction());
		click(a, R.id.tvWriteWords);
		assertEquals("写文字", a.tvTitle.getText().toString());
		assertEquals(View.GONE, cover.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.ll_add).getVisibility());
		click(a, R.id.btn_title_cancel);
		assertEquals(View.VISIBLE, cover.getVisibility());
		// Choosing video retitles the form and at once starts a chooser.
		click(a, R.id.tvVodLibrary);
		assertEquals("发布视频", a.tvTitle.getText().toString());
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
		click(a, R.id.btn_title_cancel);
		click(a, R.id.ibtnClose); // a type is chosen: only the panel goes
		assertEquals(View.GONE, cover.getVisibility());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void categoryAndPromotionChooseOneEachAndTheTagRowFolds() throws Exception {
		TabPlayActivity a = open();
		// Each grid shows every row of its store table.
		assertEquals(server.store.find("sndtypes", r -> true).size(), a.gvrItemType.getAdapter().getCount());
		assertEquals(server.store.find("promotions", r -> true).size(), a.gvrPromotion.getAdapter().getCount());
		a.gvrItemType.performItemClick(null, 0, 0);
		String first = a.gvrItemType.getSelectedValue();
		// Choosing another item replaces the selection, and tapping the selected item again clears
		// it, leaving null.
		a.gvrItemType.performItemClick(null, 2, 2);
		assertNotEquals(first, a.gvrItemType.getSelectedValue());
		assertEquals(server.store.first("sndtypes", "id", a.gvrItemType.getSelectedValue()).get("name"), a.gvrItemType.getSelectedText());
		a.gvrItemType.performItemClick(null, 2, 2);
		assertNull(a.gvrItemType.getSelectedValue());
		a.gvrPromotion.performItemClick(null, 1, 1);
		assertEquals(a.gvrPromotion.getSelectedText(), server.store.first("promotions", "id", a.gvrPromotion.getSelectedValue()).get("name"));
		// The tag row hides both grid rows, and a second tap shows them again.
		click(a, R.id.ll_SelectTag);
		assertEquals(View.GONE, a.ll_itemType.getVisibility());
		assertEquals(View.GONE, a.ll_Promotion.getVisibility());
		click(a, R.id.ll_SelectTag);
		assertEquals(View.VISIBLE, a.ll_itemType.getVisibility());
	}

	@Test
	public void mediaAddsThumbnailsUpToFiveOrOneVideoAndATapRemovesOne() throws Exception {
		TabPlayActivity a = open();
		click(a, R.id.tvPicCapture);
		pick(a, "shot", true);
		// One shot gives three children: one thumbnail and two fixed children. Five photos
		// therefore make seven children, which hides the add button.
		assertEquals(3, a.llAdd.getChildCount());
		for (int i = 1; i < 5; i++) {
			addFromAlbum(a);
			pick(a, "p" + i + ".jpg", false);
		}
		assertEquals(7, a.llAdd.getChildCount());
		assertEquals(View.GONE, a.btnAddPic.getVisibility());
		// Tapping a thumbnail removes it; at six children the add button shows again.
		a.llAdd.getChildAt(1).performClick();
		assertEquals(6, a.llAdd.getChildCount());
		assertEquals(View.VISIBLE, a.btnAddPic.getVisibility());

		// Switching to video replaces the photos: one video leaves three children and no add
		// button.
		click(a, R.id.tvVodLibrary);
		pick(a, "v.mp4", false);
		assertEquals(3, a.llAdd.getChildCount());
		assertEquals(View.GONE, a.btnAddPic.getVisibility());
	}

	@Test
	public void aShotReturnedWithAnIntentWithoutDataIsAttached() throws Exception {
		TabPlayActivity a = open();
		click(a, R.id.tvPicCapture);
		IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		// The shot is read from the file the request named, because the returned intent carries no
		// data.
		File shot = new File(((Uri) req.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.write(shot.toPath(), "bytes of shot".getBytes());
		shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, new Intent()); // the camera wrote the file it was given
		assertEquals(3, a.llAdd.getChildCount());
	}

	@Test
	public void textIsPublishedForTheUser() throws Exception {
		TabPlayActivity a = open();
		String user = a.mUserInfo.getUserID();
		// Counted before publishing, so the new post shows up as one extra row.
		int before = clipsOf(user, "2").size();
		click(a, R.id.tvWriteWords);
		a.edtDesc.setText("古城夜色真美");
		a.gvrItemType.performItemClick(null, 0, 0);
		click(a, R.id.btn_title_save);
		// The post goes over the network, and success is only known once this toast appears.
		waitFor(() -> "发布文字成功".equals(ShadowToast.getTextOfLatestToast()));
		List<Map<String, String>> clips = clipsOf(user, "2");
		assertEquals(before + 1, clips.size());
		// The newest post is taken to be the last row found for this user and type.
		Map<String, String> clip = clips.get(clips.size() - 1);
		assertEquals("古城夜色真美", clip.get("clipText"));
		assertEquals(a.gvrItemType.getSelectedValue(), clip.get("sndlvlId"));
	}

	@Test
	public void textWithoutWordsOrCategoryIsRefused() throws Exception {
		TabPlayActivity a = open();
		int before = server.store.find("clips", r -> true).size();
		click(a, R.id.tvWriteWords);
		// Text of only spaces counts as empty, and the category check comes only after the text
		// passes.
		a.edtDesc.setText("   ");
		click(a, R.id.btn_title_save);
		assertEquals("内容不能为空!", ShadowToast.getTextOfLatestToast());
		a.edtDesc.setText("没有分类");
		click(a, R.id.btn_title_save);
		assertEquals("请选择标签-分类!", ShadowToast.getTextOfLatestToast());
		// Neither refusal reached the server.
		assertEquals(before, server.store.find("clips", r -> true).size());
	}

	@Test
	public void photosUploadAndLandAsAPost() throws Exception {
		TabPlayActivity a = open();
		String user = a.mUserInfo.getUserID();
		int before = clipsOf(user, "1").size();
		click(a, R.id.tvPicLibrary);
		File p1 = pick(a, "a.jpg", false);
		addFromAlbum(a);
		pick(a, "b.jpg", false);
		addFromAlbum(a);
		File p3 = pick(a, "c.jpg", false);
		a.llAdd.getChildAt(1).performClick(); // b goes
		a.edtDesc.setText("两张照片");
		a.gvrItemType.performItemClick(null, 1, 1);
		a.gvrPromotion.performItemClick(null, 0, 0);
		click(a, R.id.btn_title_save);
		// Photos go to an upload queue first: one toast confirms the queueing and a later toast
		// confirms the upload.
		assertTrue(ShadowToast.showedToast("已添加至上传队列!"));
		waitFor(() -> ShadowToast.showedToast("上传成功"));
		// get(before) takes the first post added since the count was made.
		Map<String, String> clip = clipsOf(user, "1").get(before);
		assertEquals("两张照片", clip.get("clipTitle"));
		assertEquals(a.gvrPromotion.getSelectedValue(), clip.get("specialId"));
		List<Map<String, String>> files = server.store.find("clipfiles", r -> clip.get("clipId").equals(r.get("clipId")));
		assertEquals(2, files.size());
		// The first remaining photo's picture URL is also the post's picture URL.
		assertEquals(clip.get("clipPicUrl"), files.get(0).get("filePicUrl"));
		File[] sent = { p1, p3 };
		for (int i = 0; i < 2; i++) {
			String url = files.get(i).get("filePicUrl");
			// The server keeps uploaded bytes keyed by the URL's last path segment; for example, a
			// URL ending in /x.jpg is looked up as x.jpg.
			assertEquals(new String(Files.readAllBytes(sent[i].toPath())),
					new String(server.store.files.get(url.substring(url.lastIndexOf('/') + 1))));
		}
	}
}
