package tv.drarazo.backend;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import tv.drarazo.backend.BackendServer.Request;
import tv.drarazo.backend.BackendServer.Response;

/**
 * Account actions: login (signed), the user's space, SMS codes, registration, password reset, the client
 * version. Tables: users (userId, userName = login name, password, nickName, sex, phone, address, signature,
 * headUrl, userStatus, groupOrder, userLevel), sessions (sessionKey, userId), authCodes (phone, purpose,
 * code), clientVersion (version, desc, file).
 */
public class AccountActions {

	/** The salt of the login signature, as LoginActivity signs. */
	static final String LOGIN_SALT = "YOUR_LOGIN_SALT";
	static final SecureRandom random = new SecureRandom();

	public static void register(BackendServer s) {
		Store st = s.store;
		s.on("login.aspx", req -> login(st, req));
		s.on("bloginfo.aspx", req -> blogInfo(s, req));
		s.on("userreg.aspx?SendAuthCode", req -> sendRegistCode(st, req));
		s.on("userreg.aspx?Regist", req -> regist(st, req, "2"));
		s.on("userreg.aspx?RegistMerchant", req -> regist(st, req, "1"));
		s.on("userfindpwd.aspx?SendAuthCode", req -> sendResetCode(st, req));
		s.on("userfindpwd.aspx?ResetPassword", req -> resetPassword(st, req));
		s.on("clientupdate.aspx", req -> clientUpdate(s, req));
		for (Map<String, String> v : st.table("clientVersion"))
			st.files.put(v.get("file"), updatePackage(v.get("version")));
	}

	/** The user a session key was issued to, or null. */
	public static Map<String, String> userBySession(Store s, String sessionKey) {
		Map<String, String> session = s.first("sessions", "sessionKey", sessionKey);
		return session == null ? null : s.first("users", "userId", session.get("userId"));
	}

	static Response login(Store st, Request req) {
		String u = req.get("u"), p = req.get("p");
		if (!md5(u + "$$" + p + "$$" + LOGIN_SALT).toUpperCase(Locale.ROOT).equals(req.get("v")))
			return Response.result(3, "签名错误");
		Map<String, String> user = st.first("users", "userName", u);
		if (user == null || !p.equals(user.get("password")))
			return Response.result(1, "用户名或密码错误");
		if (!"1".equals(user.getOrDefault("userStatus", "1")))
			return Response.result(2, "用户已停用");
		String key = UUID.randomUUID().toString().replace("-", "");
		Map<String, String> session = new LinkedHashMap<>();
		session.put("sessionKey", key);
		session.put("userId", user.get("userId"));
		st.insert("sessions", session);
		return Response.xml(Xml.result(0, "登录成功").add("UserId", user.get("userId")).add("LoginId", u)
				.add("UserName", user.get("nickName")).add("Sex", user.get("sex")).add("SessionKey", key)
				.add("ASP.NET_SessionId", key).add("GroupOrder", user.get("groupOrder"))
				.add("Signature", user.get("signature")).end());
	}

	static Response blogInfo(BackendServer s, Request req) {
		Store st = s.store;
		Map<String, String> user = userBySession(st, req.get("SessionKey"));
		if (user == null)
			return Response.result(10, "请先登录");
		String id = user.get("userId");
		String base = "http://127.0.0.1:" + s.port() + "/";
		return Response.xml(Xml.result(0, "").add("SpaceName", user.get("nickName")).add("HeadPicUrl", user.get("headUrl"))
				.add("UploadHeadUrl", base + "BlogUserInfoSubmit.aspx").add("UserInfoEditUrl", base + "BlogUserInfoSubmit.aspx")
				.add("HeadPicResizeUrl", base + "BlogUserInfoSubmit.aspx").add("PhoneNo", user.get("phone"))
				.add("Address", user.get("address"))
				.add("RemarkCount", st.find("comments", r -> id.equals(r.get("userId"))).size())
				.add("PubClipCount", st.find("clips", r -> id.equals(r.get("userId")) && "审核通过".equals(r.get("clipStatus"))).size())
				.add("FollowCount", st.find("follows", r -> id.equals(r.get("userId"))).size())
				.add("FansCount", st.find("follows", r -> id.equals(r.get("focusUserId"))).size())
				.add("grade", user.getOrDefault("userLevel", "1")).end());
	}

	static Response sendRegistCode(Store st, Request req) {
		String phone = req.get("Phone").trim();
		if (!phone.matches("1[3-9]\\d{9}"))
			return Response.result(1, "手机号码不正确");
		if (st.first("users", "phone", phone) != null)
			return Response.result(2, "该手机号码已注册");
		return sendCode(st, phone, "regist");
	}

	static Response sendResetCode(Store st, Request req) {
		Map<String, String> user = userFor(st, req);
		if (user == null)
			return Response.result(4, "用户名与手机号码不符");
		return sendCode(st, user.get("phone"), "reset");
	}

	/** The SMS gateway's stand-in: the code goes to the server's log. */
	static Response sendCode(Store st, String phone, String purpose) {
		String code = String.format("%06d", random.nextInt(1000000));
		List<Map<String, String>> codes = st.table("authCodes");
		synchronized (codes) {
			codes.removeIf(r -> phone.equals(r.get("phone")) && purpose.equals(r.get("purpose")));
			Map<String, String> row = new LinkedHashMap<>();
			row.put("phone", phone);
			row.put("purpose", purpose);
			row.put("code", code);
			codes.add(row);
		}
		System.out.println("[SMS] " + phone + ": 您的验证码是 " + code);
		return Response.result(0, "验证码已发送到 " + phone);
	}

	/** Takes the code issued to the phone for the purpose; false when it is not the one issued. */
	static boolean takeCode(Store st, String phone, String purpose, String code) {
		List<Map<String, String>> codes = st.table("authCodes");
		synchronized (codes) {
			return codes.removeIf(r -> phone.equals(r.get("phone")) && purpose.equals(r.get("purpose"))
					&& r.get("code").equals(code.trim()));
		}
	}

	static Response regist(Store st, Request req, String groupOrder) {
		String phone = req.get("Phone").trim(), nick = req.get("UserName").trim(), password = req.get("Password");
		if (nick.isEmpty() || password.isEmpty() || !phone.matches("1[3-9]\\d{9}"))
			return Response.result(1, "昵称、手机号码和密码都要填写");
		synchronized (st.table("users")) {
			if (st.first("users", "phone", phone) != null || st.first("users", "userName", phone) != null)
				return Response.result(2, "该手机号码已注册");
			if (!takeCode(st, phone, "regist", req.get("AuthCode")))
				return Response.result(5, "验证码错误");
			Map<String, String> user = new LinkedHashMap<>();
			user.put("userId", st.newId());
			user.put("userName", phone);
			user.put("password", password);
			user.put("nickName", nick);
			user.put("phone", phone);
			user.put("groupOrder", groupOrder);
			user.put("userStatus", "1");
			user.put("userLevel", "1");
			for (String f : new String[] { "sex", "address", "signature", "headUrl" })
				user.put(f, "");
			for (String f : new String[] { "CompName", "CompAddr", "ContactPhone", "TypeId" })
				if (req.param(f) != null)
					user.put(Character.toLowerCase(f.charAt(0)) + f.substring(1), req.get(f));
			st.insert("users", user);
		}
		return Response.result(0, "注册成功");
	}

	/** The user named by UserName (login name or phone) whose phone is Phone. */
	static Map<String, String> userFor(Store st, Request req) {
		String name = req.get("UserName").trim(), phone = req.get("Phone").trim();
		List<Map<String, String>> users = st.find("users",
				r -> phone.equals(r.get("phone")) && (name.equals(r.get("userName")) || name.equals(r.get("phone"))));
		return users.isEmpty() ? null : users.get(0);
	}

	static Response resetPassword(Store st, Request req) {
		Map<String, String> user = userFor(st, req);
		if (user == null)
			return Response.result(4, "用户名与手机号码不符");
		if (req.get("NewPassword").isEmpty())
			return Response.result(1, "请填写新密码");
		if (!takeCode(st, user.get("phone"), "reset", req.get("AuthCode")))
			return Response.result(5, "验证码错误");
		user.put("password", req.get("NewPassword"));
		return Response.result(0, "密码已重置");
	}

	static Response clientUpdate(BackendServer s, Request req) {
		List<Map<String, String>> versions = s.store.table("clientVersion");
		if (versions.isEmpty())
			return Response.result(1, "没有可用的版本");
		Map<String, String> v = versions.get(versions.size() - 1);
		return Response.xml(Xml.result(0, v.get("desc")).add("CurrentVersion", v.get("version"))
				.add("DownloadLink", "http://127.0.0.1:" + s.port() + "/Preview/" + v.get("file")).end());
	}

	/** The update package the server offers: an archive naming its version (not signed like the app). */
	static byte[] updatePackage(String version) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(out)) {
				zip.putNextEntry(new ZipEntry("version.txt"));
				zip.write(version.getBytes(StandardCharsets.UTF_8));
			}
			return out.toByteArray();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
