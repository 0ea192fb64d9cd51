/*
 * Exercises the old MainActivity shell's user-centre and publishing pages as its bottom tabs place
 * them into llDetail, against the shared backend. shell logs a user in through UcTest's login and
 * clicks a tab; choose, answer and fill then drive the publishing page's type dialog, the camera
 * or album result, and the form. Expected counts come from store rows at run time. Which page is
 * shown is judged by the class of llDetail's first child, which must be HomePage again after
 * logout, cancel or a finished upload.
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
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;

import tv.drarazo.SXOnLine.Lib.GlobalData;
import tv.drarazo.SXOnLine.UI.GridViewRadio;
import tv.drarazo.SXOnLine.UI.HomePage;
import tv.drarazo.SXOnLine.UI.InvolvementPage;
import tv.drarazo.backend.BackendServer;

/** The old shell's own pages as its tabs build them: the user centre and publishing (玩派). */
@RunWith(RobolectricTestRunner.class)
public class OldPagesTest {

	/** the shell of the user logged in, on the tab */
	static MainActivity shell(String userId, int tab) {
		// The returned user's head URL is emptied before the shell is built.
		login(userId).setHeadUrl("");
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(tab).performClick();
		return a;
	}

	@Test
	public void userPageShowsTheCentreOpensItsScreensAndLogsOut() {
		MainActivity a = shell("1", R.id.ll_user);
		// The tab's page is the first child of llDetail. Fans are the follows whose focusUserId is
		// 1, and the test waits on that figure because the counts arrive after the page shows.
		View page = a.llDetail.getChildAt(0);
		String fans = rows("follows", "focusUserId", "1").size() + "";
		waitUntil(() -> text(page, R.id.tv_subNum_fans).equals(fans));
		assertEquals("user1", text(page, R.id.tv_subTop_nick));
		assertEquals(rows("follows", "userId", "1").size() + "", text(page, R.id.tv_subNum_attention));
		assertEquals(rows("favorites", "userId", "1").size() + "", text(page, R.id.tv_subNum_favorite));
		// rowIds and screens pair by index. Each tap must start the named activity, with " " and
		// the "Id" extra appended when the extra is present, e.g. "UserPublishActivity 1" for
		// publish and "UserPublishActivity 0" for upload. substring(1) drops the leading dot of
		// the short class name.
		int[] rowIds = { R.id.ll_subNum_publish, R.id.ll_subNum_fans, R.id.ll_subNum_attention, R.id.ll_subNum_favorite,
				R.id.ll_subList_order, R.id.ll_subList_upload, R.id.ll_subList_comment, R.id.ll_subList_setting,
				R.id.ll_subList_applyShop };
		String[] screens = { "UserPublishActivity 1", "UserFansActivity", "UserAttentionActivity", "UserFavoriteActivity",
				"UserOrderActivity", "UserPublishActivity 0", "UserCommentActivity", "UserInfoSetActivity", "UserApplyShopActivity" };
		for (int i = 0; i < rowIds.length; i++) {
			page.findViewById(rowIds[i]).performClick();
			Intent started = shadowOf(a).getNextStartedActivity();
			String id = started.getStringExtra("Id");
			assertEquals(screens[i], started.getComponent().getShortClassName().substring(1) + (id == null ? "" : " " + id));
		}
		// Logging out clears the login, and the shell returns to HomePage.
		page.findViewById(R.id.btn_logout).performClick();
		assertFalse(GlobalData.isLogin());
		assertTrue(a.llDetail.getChildAt(0) instanceof HomePage);
	}

	@Test
	public void userPageRedrawsTheHeadWhenTheSpaceInfoArrivesOnResume() {
		// User 3's store row gets a head URL only after the page is open. pause and resume must
		// then fetch the space info again and load that image into the memory cache, whose keys
		// are matched by prefix. The finally block puts the empty head back for other tests.
		Map<String, String> me = rows("users", "userId", "3").get(0);
		String head = "http://127.0.0.1:" + BackendServer.startOnce().port() + "/Preview/uc_head.png";
		login("3").setHeadUrl("");
		ActivityController<MainActivity> shell = Robolectric.buildActivity(MainActivity.class).setup();
		shell.get().findViewById(R.id.ll_user).performClick();
		me.put("headUrl", head);
		try {
			shell.pause().resume();
			waitUntil(() -> ImageLoader.getInstance().getMemoryCache().keys().stream().anyMatch(k -> k.startsWith(head)));
		} finally {
			me.put("headUrl", "");
		}
	}

	/** picks a type in the play page's chooser */
	static InvolvementPage choose(MainActivity a, int type) {
		// The type constant doubles as the list position that is clicked.
		ListView list = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv_list);
		list.performItemClick(null, type, type);
		return (InvolvementPage) a.llDetail.getChildAt(0);
	}

	/** answers the camera or picker the page started last with a picture */
	static void answer(MainActivity a, boolean camera) throws Exception {
		// For the camera, the file comes from EXTRA_OUTPUT and the result carries no data. For the
		// album, the picture is written to album.jpg in the cache and its file URI is returned.
		// The stub path is relative, so it resolves against the working directory.
		IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		File f = camera ? new File(((Uri) req.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())
				: new File(a.getCacheDir(), "album.jpg");
		Files.copy(new File("stubs/server/images/uc_clip.png").toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, camera ? null : new Intent().setData(Uri.fromFile(f)));
	}

	static ViewGroup view(View page, int id) {
		return page.findViewById(id);
	}

	@Test
	public void playPageChooserMediaAndTags() throws Exception {
		MainActivity a = shell("2", R.id.ll_play);
		ListView list = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv_list);
		// Item 2 prints as a map holding the icon resource and the label.
		assertEquals("{ico=" + R.drawable.wp_xiewenzi + ", text=写文字}", list.getAdapter().getItem(2).toString());
		InvolvementPage page = choose(a, InvolvementPage.PLAY_TYPE_PHOTO);
		assertEquals("发布照片", text(page, R.id.txt_title));
		answer(a, true); // the camera opened at once; its result reaches the page through the shell
		// Option 1 of the add-picture dialog leads to a picker, answered here without the camera.
		page.findViewById(R.id.ibAddPic).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		answer(a, false);
		ViewGroup strip = view(page, R.id.ll_add);
		// After the camera and album pictures, the strip holds 4 children; tapping the first
		// removes one.
		assertEquals(4, strip.getChildCount());
		strip.getChildAt(0).performClick();
		assertEquals(3, strip.getChildCount());
		// Waits for one category grid and one promotion grid. Select-tag then hides both.
		waitUntil(() -> view(page, R.id.ll_itemType).getChildCount() == 1 && view(page, R.id.ll_Promotion).getChildCount() == 1);
		page.findViewById(R.id.ll_SelectTag).performClick();
		assertEquals(View.GONE, page.findViewById(R.id.ll_itemType).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.ll_Promotion).getVisibility());
		page.findViewById(R.id.btn_title_cancel).performClick();
		assertTrue(a.llDetail.getChildAt(0) instanceof HomePage);
	}

	/** once the grids are in: the first category and the words */
	static InvolvementPage fill(InvolvementPage page, String words) {
		// The grids load asynchronously, so the test waits for them before picking the first
		// category and writing the words.
		waitUntil(() -> view(page, R.id.ll_itemType).getChildCount() == 1 && view(page, R.id.ll_Promotion).getChildCount() == 1);
		((GridViewRadio) view(page, R.id.ll_itemType).getChildAt(0)).performItemClick(null, 0, 0);
		((EditText) page.findViewById(R.id.edtDesc)).setText(words);
		return page;
	}

	static List<Map<String, String>> clips(String type) {
		// User 2's clips of one clipType. The tests count type "2" after a text post and type "1"
		// after a photo upload.
		return BackendServer.startOnce().store.find("clips", r -> "2".equals(r.get("userId")) && type.equals(r.get("clipType")));
	}

	@Test
	public void playPagePublishesAndTheUploadMessageClearsTheForm() throws Exception {
		MainActivity a = shell("2", R.id.ll_play);
		// A text clip is published directly: a toast, a return home, and the words stored in the
		// newest type "2" clip.
		fill(choose(a, InvolvementPage.PLAY_TYPE_TEXT), "城南夜市开张").findViewById(R.id.btn_title_save).performClick();
		waitUntil(() -> "发布文字成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(a.llDetail.getChildAt(0) instanceof HomePage);
		assertEquals("城南夜市开张", clips("2").get(clips("2").size() - 1).get("clipText"));

		int photos = clips("1").size();
		a.findViewById(R.id.ll_play).performClick();
		InvolvementPage page = choose(a, InvolvementPage.PLAY_TYPE_PHOTO);
		answer(a, true);
		fill(page, "一张照片");
		page.findViewById(R.id.btn_title_save).performClick();
		// A photo clip only joins the upload queue, so the toast and the return home come at once.
		// The store count is checked only after the upload-success toast.
		assertEquals("已添加至上传队列!", ShadowToast.getTextOfLatestToast());
		assertTrue(a.llDetail.getChildAt(0) instanceof HomePage);
		// back on the play page before the upload is done: its message clears this form and goes home
		a.findViewById(R.id.ll_play).performClick();
		// A half-written text form is open when the upload finishes. The upload message must empty
		// it and go home.
		InvolvementPage next = choose(a, InvolvementPage.PLAY_TYPE_TEXT);
		((EditText) next.findViewById(R.id.edtDesc)).setText("写了一半");
		waitUntil(() -> ShadowToast.showedToast("上传成功") && a.llDetail.getChildAt(0) instanceof HomePage);
		assertEquals("", text(next, R.id.edtDesc));
		assertEquals(photos + 1, clips("1").size());
	}

	@Test
	public void userPageOfAUserTheServerDoesNotKnow() {
		// User 9 is not in the store. The test waits for a UserPage log line starting with the
		// given prefix.
		shell("9", R.id.ll_user);
		waitUntil(() -> ShadowLog.getLogsForTag("UserPage").stream().anyMatch(l -> l.msg.startsWith("统计数字异常")));
	}

	@Test
	public void userPageLeftBeforeItsRequestFails() {
		MainActivity a = shell("1", R.id.ll_home);
		// The user tab is opened and then left for the play tab inside UcTest.offline; the test
		// passes when no exception escapes.
		offline(() -> {
			a.findViewById(R.id.ll_user).performClick();
			a.findViewById(R.id.ll_play).performClick();
		});
	}

	@Test
	public void anUploadDoneWhileThePlayPageStillOffersItsTypesLeavesThePage() throws Exception {
		// The photo is saved, then the play tab reopens with its type dialog up and no type
		// picked.
		MainActivity a = shell("2", R.id.ll_play);
		InvolvementPage page = choose(a, InvolvementPage.PLAY_TYPE_PHOTO);
		answer(a, true);
		fill(page, "类型未选");
		page.findViewById(R.id.btn_title_save).performClick();
		a.findViewById(R.id.ll_play).performClick(); // back on the play page, no type picked yet
		waitUntil(() -> ShadowToast.showedToast("上传成功"));
		// One more idle lets anything the upload message posted run. The page and its dialog must
		// still be up, and closing the dialog goes home.
		ShadowLooper.idleMainLooper();
		assertTrue(a.llDetail.getChildAt(0) instanceof InvolvementPage);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ibtnClose).performClick();
		assertTrue(a.llDetail.getChildAt(0) instanceof HomePage);
	}

	@Test
	public void gridViewRadioTakesItsLayoutAttributes() {
		// Built from an attribute set with numColumns 3 and measured at exactly 300 px wide, the
		// grid must report 3 columns.
		GridViewRadio grid = new GridViewRadio(RuntimeEnvironment.getApplication(),
				Robolectric.buildAttributeSet().addAttribute(android.R.attr.numColumns, "3").build());
		grid.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		assertEquals(3, grid.getNumColumns());
	}
}
