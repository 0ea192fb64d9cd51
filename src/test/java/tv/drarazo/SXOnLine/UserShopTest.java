/*
 * Covers applying for a shop. The screen loads the current application and its status text, then
 * takes photos from the album or the camera. On save it uploads them and finishes. The server then
 * stores the application with Check_Status "1" and the file path it stored, and shows it as
 * pending on the next open. Photos come back through receiveResult, as the system would return
 * them, after the files have been written. The second test covers a photo file deleted before
 * saving, a cancelled camera, and a camera that answers with no Uri.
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
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.LinearLayout;

import tv.drarazo.backend.BackendServer;

/** The shop application: load, add a photo, save; the server keeps it pending and shows it next time. */
@RunWith(RobolectricTestRunner.class)
public class UserShopTest {

	static UserApplyShopActivity open() {
		UserApplyShopActivity a = Robolectric.buildActivity(UserApplyShopActivity.class).setup().get();
		// The status text only shows after the load request answers, so callers can read it at
		// once.
		waitUntil(() -> text(a.getWindow().getDecorView(), R.id.tvMsg).length() > 0);
		return a;
	}

	@Test
	public void applyWithAPhotoAndSeeItPending() throws Exception {
		login("1");
		UserApplyShopActivity a = open();
		assertEquals("店铺状态： 未开通（请提交资料审核）", text(a.getWindow().getDecorView(), R.id.tvMsg));
		((EditText) a.findViewById(R.id.et_space_Info)).setText("绍兴臭豆腐");

		File photo = File.createTempFile("licence", ".png");
		Files.copy(new File("stubs/server/images/uc_shop.png").toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
		a.findViewById(R.id.ibAddPic).performClick();
		// Dialog item 1 is the album, which must start an ACTION_PICK request.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// The photo row has two children with no photo and one more for each photo added, so three
		// means the picked photo is shown.
		assertEquals(3, ((LinearLayout) a.findViewById(R.id.ll_addPhoto)).getChildCount());

		a.findViewById(R.id.btn_title_save).performClick();
		waitUntil(a::isFinishing);
		assertEquals("资料上传完成，请等待审核...", ShadowToast.getTextOfLatestToast());
		Map<String, String> shop = rows("shops", "UserId", "1").get(0);
		// Check_Status "1" is the pending state, and the uploaded photo is kept in the store under
		// Check_File_Path.
		assertEquals("1", shop.get("Check_Status"));
		assertTrue(BackendServer.startOnce().store.files.containsKey(shop.get("Check_File_Path")));

		UserApplyShopActivity again = open();
		assertEquals("店铺状态： 未开通（资料待审核）", text(again.getWindow().getDecorView(), R.id.tvMsg));
		assertEquals("绍兴臭豆腐", text(again.getWindow().getDecorView(), R.id.et_space_Info));
		// The reopened screen shows the pending application's text, and only one child in the
		// photo row.
		assertEquals(1, ((LinearLayout) again.findViewById(R.id.ll_addPhoto)).getChildCount());
	}

	/** taps the add button and picks the dialog's item: 0 camera, 1 album */
	static IntentForResult add(UserApplyShopActivity a, int item) {
		a.findViewById(R.id.ibAddPic).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return shadowOf(a).getNextStartedActivityForResult();
	}

	@Test
	public void aMissingPhotoACancelledCameraAndACameraThatReturnsNoUri() throws Exception {
		login("3");
		UserApplyShopActivity a = open();
		((EditText) a.findViewById(R.id.et_space_Info)).setText("越王台茶馆");
		LinearLayout photos = a.findViewById(R.id.ll_addPhoto);
		File gone = File.createTempFile("licence", ".png");
		shadowOf(a).receiveResult(add(a, 1).intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gone)));
		// The photo is added and then its file is deleted, so saving fails to read it. The screen
		// shows the toast and stays open.
		gone.delete();
		a.findViewById(R.id.btn_title_save).performClick();
		assertEquals("读取照片失败，请删除后重新添加。", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// Tapping an added photo removes it, which takes the row back to two children.
		photos.getChildAt(0).performClick();
		assertEquals(2, photos.getChildCount());

		// A cancelled camera must add nothing; the count check after the next camera shot shows
		// this.
		shadowOf(a).receiveResult(add(a, 0).intent, Activity.RESULT_CANCELED, null);
		IntentForResult camera = add(a, 0);
		File shot = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.copy(new File("stubs/server/images/uc_shop.png").toPath(), shot.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The camera answers with an empty Intent, so the screen must read the picture from the
		// EXTRA_OUTPUT file it chose.
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		assertEquals(3, photos.getChildCount());
		a.findViewById(R.id.btn_title_save).performClick();
		waitUntil(a::isFinishing);
		String sent = rows("shops", "UserId", "3").get(0).get("Check_File_Path");
		// The stored file must have the same length as the camera's file, so the whole picture was
		// sent.
		assertEquals(Files.size(shot.toPath()), BackendServer.startOnce().store.files.get(sent).length);
	}
}
