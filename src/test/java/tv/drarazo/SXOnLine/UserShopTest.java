package tv.drarazo.SXOnLine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.drarazo.SXOnLine.UcTest.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.drarazo.backend.BackendServer;

/** The shop application: load, add a photo, save; the server keeps it pending and shows it next time. */
@RunWith(RobolectricTestRunner.class)
public class UserShopTest {

	@BeforeClass
	public static void server() {
		BackendServer.startOnce();
	}

	static UserApplyShopActivity open() {
		UserApplyShopActivity a = Robolectric.buildActivity(UserApplyShopActivity.class).setup().get();
		TextView msg = a.findViewById(R.id.tvMsg);
		waitUntil(() -> msg.getText().length() > 0);
		return a;
	}

	@Test
	public void applyWithAPhotoAndSeeItPending() throws Exception {
		login("1");
		UserApplyShopActivity a = open();
		assertEquals("店铺状态： 未开通（请提交资料审核）", ((TextView) a.findViewById(R.id.tvMsg)).getText().toString());
		((EditText) a.findViewById(R.id.et_space_Info)).setText("绍兴臭豆腐");
		((EditText) a.findViewById(R.id.et_businessHours)).setText("8:00-20:00");

		File photo = File.createTempFile("licence", ".png");
		Files.copy(new File("stubs/server/images/uc_shop.png").toPath(), photo.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		LinearLayout photos = a.findViewById(R.id.ll_addPhoto);
		a.findViewById(R.id.ibAddPic).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertEquals(3, photos.getChildCount());

		a.findViewById(R.id.btn_title_save).performClick();
		waitUntil(a::isFinishing);
		assertEquals("资料上传完成，请等待审核...", ShadowToast.getTextOfLatestToast());
		Map<String, String> shop = rows("shops", "UserId", "1").get(0);
		assertEquals("1", shop.get("Check_Status"));
		assertTrue(BackendServer.startOnce().store.files.containsKey(shop.get("Check_File_Path")));

		UserApplyShopActivity again = open();
		assertEquals("店铺状态： 未开通（资料待审核）", ((TextView) again.findViewById(R.id.tvMsg)).getText().toString());
		assertEquals("绍兴臭豆腐", ((EditText) again.findViewById(R.id.et_space_Info)).getText().toString());
		assertEquals(1, ((LinearLayout) again.findViewById(R.id.ll_addPhoto)).getChildCount());
	}

	@Test
	public void approvedShop() {
		login("2");
		UserApplyShopActivity a = open();
		assertEquals("店铺状态： 审核通过，已开通", ((TextView) a.findViewById(R.id.tvMsg)).getText().toString());
	}
}
