/*
 * Drives the account screens under Robolectric against a local BackendServer, whose data store the
 * tests read and write directly. Each test starts as a guest. Helpers type into fields, click, and
 * poll with await until a screen finishes or shows a toast, since requests answer asynchronously.
 * SMS codes are read from the server's authCodes table instead of a phone, and post sends raw form
 * requests to check server-side rules that the app itself never breaks.
 */
package tv.drarazo.SXOnLine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import tv.drarazo.SXOnLine.Lib.ConfigInfo;
import tv.drarazo.SXOnLine.Lib.GlobalData;
import tv.drarazo.SXOnLine.Lib.MyTools;
import tv.drarazo.SXOnLine.Protocol.Bean.BaseBean;
import tv.drarazo.SXOnLine.Protocol.IProtocolUIUpdate;
import tv.drarazo.SXOnLine.Protocol.ShaoXingInfo;
import tv.drarazo.SXOnLine.Util.Xml.LoginBean;
import tv.drarazo.SXOnLine.wxapi.WXEntryActivity;
import tv.drarazo.backend.BackendServer;

/** Login, registration, password reset, the login dialog, QQ and WeChat sign-in; the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Shared by every test in the class and read through store for SMS codes and users.
	 */
	static BackendServer server;

	@BeforeClass
	public static void startServer() {
		server = BackendServer.startOnce();
	}

	@Before
	public void guest() {
		// Clearing the user before each test keeps one test's login from leaking into the next.
		GlobalData.setUserInfo(null);
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		// Runs up to 200 rounds of idling the main looper and sleeping 25 ms, about 5 seconds, so
		// callbacks posted by background requests get to run; the closing assert fails the test on
		// timeout.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(25);
		}
		assertTrue(done.getAsBoolean());
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String toast() {
		// String.valueOf turns a missing toast into "null", so callers can use startsWith without
		// a null check.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	static String smsCode(String phone) {
		// Reads the code the server stored for this phone. A code must have been requested first,
		// or first returns null and get throws.
		return server.store.first("authCodes", "phone", phone).get("code");
	}

	static LoginActivity login(String name, String password) throws InterruptedException {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.edt_login_username, name);
		type(a, R.id.edt_login_password, password);
		// Clearing old toasts makes the await below wait for this click's own answer.
		ShadowToast.reset();
		a.findViewById(R.id.btn_login).performClick();
		// A successful login finishes the screen and a refused one shows a toast; either ends the
		// wait.
		await(() -> a.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		return a;
	}

	@Test
	public void loginByNameAndPassword() throws Exception {
		LoginActivity a = login("13800000002", "abc123");
		assertTrue(a.isFinishing());
		assertEquals(LoginActivity.LOGIN_SUC, shadowOf(a).getResultCode());
		assertTrue(GlobalData.isLogin());
		// The id and address come from the server's user record for this phone.
		assertEquals("2", GlobalData.getUserInfo().getUserID());
		assertEquals("人民路8号", GlobalData.getUserInfo().getAddress());
	}

	@Test
	public void loginRefusals() throws Exception {
		LoginActivity a = login("13800000002", "wrong");
		assertFalse(a.isFinishing());
		assertEquals("登录失败。用户名或密码错误", toast());

		a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.findViewById(R.id.btn_login).performClick();
		// An empty form is stopped on the device with a dialog, checked right after the click
		// without waiting for any request.
		assertEquals("用户名及密码不能为空。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aLoginOutlivesARestartWithoutItsPasswordAndLogOutForgetsTheUser() throws Exception {
		assertTrue(login("13800000002", "abc123").isFinishing());
		// The saved preferences must not contain the password itself.
		assertFalse(GlobalData.getContext().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getAll().containsValue("abc123"));
		GlobalData.setUserInfo(null); // the app starts again and reads the saved user
		assertTrue(GlobalData.isLogin());
		assertEquals("2", GlobalData.getUserInfo().getUserID());

		GlobalData.getUserInfo().LogOut();
		assertFalse(GlobalData.isLogin());
		// LogOut keeps a user object but blanks its name and phone.
		assertEquals("", GlobalData.getUserInfo().getUserName());
		assertEquals("", GlobalData.getUserInfo().getPhone());
	}

	@Test
	public void registration() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btn_title_right).performClick();
		// The registration screen is opened for a result, so its outcome returns to the login
		// screen.
		Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
		MerchantRegistActivity a = Robolectric.buildActivity(MerchantRegistActivity.class, intent).setup().get();
		String phone = "13900000009";
		type(a, R.id.edt_regist_phone, phone);
		a.findViewById(R.id.btn_regist_sms).performClick();
		await(() -> toast().startsWith("获取验证码成功"));
		// The SMS button stays disabled after a code is sent.
		assertFalse(a.findViewById(R.id.btn_regist_sms).isEnabled());
		type(a, R.id.edt_username, "新来的");
		type(a, R.id.edt_regist_password, "pw9");
		type(a, R.id.edt_regist_authCode, smsCode(phone));
		a.findViewById(R.id.btn_regist).performClick();
		await(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

		// Handing the result back fills the login name with the registered phone.
		shadowOf(login).receiveResult(intent, Activity.RESULT_OK, shadowOf(a).getResultIntent());
		assertEquals(phone, ((EditText) login.findViewById(R.id.edt_login_username)).getText().toString());
		assertTrue(login(phone, "pw9").isFinishing());
		assertEquals("新来的", GlobalData.getUserInfo().getNickName());
	}

	@Test
	public void passwordReset() throws Exception {
		Map<String, String> user = new LinkedHashMap<>();
		user.put("userId", server.store.newId());
		user.put("userName", "13700000007");
		user.put("phone", "13700000007");
		user.put("password", "old7");
		server.store.insert("users", user);

		ResetPasswordActivity a = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
		type(a, R.id.edt_regist_phone, "13700000007");
		a.findViewById(R.id.btn_regist_sms).performClick();
		await(() -> toast().startsWith("获取验证码成功"));
		type(a, R.id.edt_regist_password, "new7");
		// Prefixing x makes a code that cannot match.
		type(a, R.id.edt_regist_authCode, "x" + smsCode("13700000007"));
		a.findViewById(R.id.btn_reset).performClick();
		await(() -> toast().startsWith("重置密码失败"));
		assertEquals("重置密码失败：验证码错误", toast());
		// A refused reset keeps the screen open for another try.
		assertFalse(a.isFinishing());

		type(a, R.id.edt_regist_authCode, smsCode("13700000007"));
		a.findViewById(R.id.btn_reset).performClick();
		await(a::isFinishing);
		assertTrue(login("13700000007", "new7").isFinishing());
		// After a reset, the old password no longer works.
		assertFalse(login("13700000007", "old7").isFinishing());
	}

	@Test
	public void loginDialogOpensLoginAndRegistration() {
		LoginDialogActivity a = Robolectric.buildActivity(LoginDialogActivity.class).setup().get();
		a.findViewById(R.id.logindialog_login).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		a = Robolectric.buildActivity(LoginDialogActivity.class).setup().get();
		a.findViewById(R.id.logindialog_regist).performClick();
		Intent regist = shadowOf(a).getNextStartedActivity();
		assertEquals(MerchantRegistActivity.class.getName(), regist.getComponent().getClassName());
		// The default of true makes an absent extra fail this check.
		assertFalse(regist.getBooleanExtra("isMerchant", true));
	}

	@Test
	public void qqAndWeChatWithoutTheirApps() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.findViewById(R.id.login_btnQQ).performClick();
		assertEquals("登录失败,onError", toast());
		a.findViewById(R.id.login_btnWX).performClick();
		// Without WeChat installed, no screen is started.
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		assertFalse(GlobalData.isLogin());

		Robolectric.buildActivity(WXEntryActivity.class).setup();
		assertEquals("您还未安装微信客户端", toast());
	}

	@Test
	public void loginSignature() throws Exception {
		String u = "13800000002", p = "abc123";
		LoginBean bean = new LoginBean();
		// The signature is the uppercased MD5 of user, password and a salt joined by $$. A wrong
		// salt must be refused with its own message, and a missing v must be refused too.
		bean.resolveRst(post(ConfigInfo.Link_Login, "u=" + u + "&p=" + p + "&v="
				+ MyTools.md5(u + "$$" + p + "$$another salt").toUpperCase()));
		assertFalse(bean.isSuc());
		assertEquals("签名错误", bean.getDesc());
		bean = new LoginBean();
		bean.resolveRst(post(ConfigInfo.Link_Login, "u=" + u + "&p=" + p));
		assertFalse(bean.isSuc());
	}

	@Test
	public void registrationCodeCheck() throws Exception {
		final BaseBean[] rst = new BaseBean[1];
		IProtocolUIUpdate cb = new IProtocolUIUpdate() {
			public void doProcess(long cur, long total, Object obj) {
			}

			public void doOver(Object bean) {
				rst[0] = (BaseBean) bean;
			}
		};
		ShaoXingInfo info = new ShaoXingInfo(ConfigInfo.Link_Regist);
		info.sendAuthCode(cb, "13900000010");
		await(() -> rst[0] != null);
		// Both an empty code and a wrong one are refused with the same message.
		for (String code : new String[] { "", "x" + smsCode("13900000010") }) {
			rst[0] = null;
			info.regist(cb, "无码", "pw", code, "13900000010");
			await(() -> rst[0] != null);
			assertFalse(rst[0].isSuc());
			assertEquals("验证码错误", rst[0].getDesc());
		}
		// No user row may exist after the refused attempts.
		assertEquals(null, server.store.first("users", "phone", "13900000010"));
	}

	static String post(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// setDoOutput makes the request a POST with the form as its body; the stream is closed
		// before the answer is read.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
