package tv.drarazo.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static tv.drarazo.backend.CatalogueActions.field;
import static tv.drarazo.backend.CatalogueActions.now;
import static tv.drarazo.backend.CatalogueActions.previewUrl;

import tv.drarazo.backend.BackendServer.Request;
import tv.drarazo.backend.BackendServer.Response;

/**
 * The user centre: a user's header and counters, fans, follows, favourites, own comments and clips,
 * profile edits and head picture, the shop application, orders.
 * Follows and favourites are the rows the browsing screens toggle ("follows": userId follows focusUserId;
 * "favorites": userId, clipId); clips are the "clips" rows, approved when clipStatus is "审核通过".
 */
public class UserCentreActions {

	static final int PAGE_SIZE = 5;
	static final String APPROVED = "审核通过";
	/** the profile fields a user may edit, as the edit screen sends them */
	static final String[] EDITABLE = { "nickName", "sex", "phone", "address", "password", "signature" };

	public static void register(BackendServer s) {
		Store st = s.store;
		s.on("powerclient.aspx?GetUserInfo", req -> userInfo(st, req));
		s.on("powerclient.aspx?GetUserFans", req -> fans(st, req));
		s.on("powerclient.aspx?GetUserFocus", req -> follows(st, req));
		s.on("powerclient.aspx?GetUserFavorite", req -> favorites(st, req));
		s.on("powerclient.aspx?GetUserComment", req -> comments(st, req));
		s.on("powerclient.aspx?DeleteUserComment", req -> deleteComment(st, req));
		s.on("powerclient.aspx?GetUserProducts", req -> clips(st, req));
		s.on("powerclient.aspx?DeleteUserClip", req -> deleteClip(st, req));
		s.on("bloguserinfosubmit.aspx?UpdateUserInfo", req -> editProfile(st, req));
		s.on("bloguserinfosubmit.aspx?UploadHeadPic", req -> uploadHead(st, req));
		s.on("updateuserinfo.aspx?GET_SHOP_INFO", req -> shopInfo(st, req));
		s.on("updateuserinfo.aspx?APPLY_SHOP", req -> applyShop(st, req));
		s.on("powerclient.aspx?GetOrderInfo", req -> orders(st, req));
		s.on("powerclient.aspx?GetOrderDetail", req -> orderDetail(st, req));
	}

	/** the user whose SessionKey the request carries, or null */
	static Map<String, String> me(Store st, Request req) {
		return AccountActions.userBySession(st, req.get("SessionKey"));
	}

	static Response notLoggedIn() {
		return Response.result(2, "请先登录");
	}

	static int pageNo(Request req) {
		try {
			return Integer.parseInt(req.get("PageNo"));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	/** one page of records, each with pageCount and currentPage */
	static Response page(Request req, List<Map<String, Object>> records) {
		int pageNo = pageNo(req);
		int count = Store.pageCount(records.size(), PAGE_SIZE);
		Xml xml = Xml.result(0, "成功");
		for (Map<String, Object> r : Store.page(records, pageNo, PAGE_SIZE)) {
			r.put("pageCount", count);
			r.put("currentPage", pageNo);
			xml.record(r);
		}
		return Response.xml(xml.end());
	}

	static boolean follows(Store st, String userId, String focusUserId) {
		return !st.find("follows", r -> userId.equals(r.get("userId")) && focusUserId.equals(r.get("focusUserId"))).isEmpty();
	}

	static Response userInfo(Store st, Request req) {
		String id = req.get("userId");
		Map<String, String> u = st.first("users", "userId", id);
		if (u == null)
			return Response.result(1, "用户不存在");
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("userStatus", field(u, "userStatus", "1"));
		r.put("groupOrder", field(u, "groupOrder", "2"));
		r.put("spaceHeadUrl", previewUrl(field(u, "headUrl", "")));
		r.put("spaceName", field(u, "nickName", field(u, "userName", "")));
		r.put("spaceSignature", field(u, "signature", ""));
		r.put("publishcount", st.find("clips", c -> id.equals(c.get("userId")) && APPROVED.equals(c.get("clipStatus"))).size());
		r.put("fans", st.find("follows", f -> id.equals(f.get("focusUserId"))).size());
		r.put("focus", st.find("follows", f -> id.equals(f.get("userId"))).size());
		r.put("favorite", st.find("favorites", f -> id.equals(f.get("userId"))).size());
		r.put("userLevel", field(u, "userLevel", "1"));
		return Response.xml(Xml.result(0, "成功").record(r).end());
	}

	/** the public fields of a user in a fans or follows row */
	static Map<String, Object> userRow(Map<String, String> u) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("userSignature", field(u, "signature", ""));
		r.put("userHeadUrl", previewUrl(field(u, "headUrl", "")));
		r.put("userLevel", field(u, "userLevel", "1"));
		return r;
	}

	static Response fans(Store st, Request req) {
		Map<String, String> me = me(st, req);
		if (me == null)
			return notLoggedIn();
		String myId = me.get("userId");
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, String> f : st.find("follows", f -> myId.equals(f.get("focusUserId")))) {
			Map<String, String> fan = st.first("users", "userId", f.get("userId"));
			if (fan == null)
				continue;
			Map<String, Object> r = userRow(fan);
			r.put("userId", fan.get("userId"));
			r.put("userName", field(fan, "nickName", field(fan, "userName", "")));
			r.put("isFocus", follows(st, myId, fan.get("userId")) ? "True" : "False");
			out.add(r);
		}
		return page(req, out);
	}

	static Response follows(Store st, Request req) {
		Map<String, String> me = me(st, req);
		if (me == null)
			return notLoggedIn();
		String myId = me.get("userId");
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, String> f : st.find("follows", f -> myId.equals(f.get("userId")))) {
			Map<String, String> u = st.first("users", "userId", f.get("focusUserId"));
			if (u == null)
				continue;
			Map<String, Object> r = userRow(u);
			r.put("subscribedUserId", u.get("userId"));
			r.put("subscribedUserName", field(u, "nickName", field(u, "userName", "")));
			out.add(r);
		}
		return page(req, out);
	}

	static Response favorites(Store st, Request req) {
		Map<String, String> me = me(st, req);
		if (me == null)
			return notLoggedIn();
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, String> f : st.find("favorites", f -> me.get("userId").equals(f.get("userId")))) {
			Map<String, String> c = st.first("clips", "clipId", f.get("clipId"));
			if (c == null)
				continue;
			Map<String, Object> r = CatalogueActions.product(st, c);
			r.put("isFavorite", "True");
			out.add(r);
		}
		return page(req, out);
	}

	static Response comments(Store st, Request req) {
		Map<String, String> me = me(st, req);
		if (me == null)
			return notLoggedIn();
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, String> c : st.find("comments", c -> me.get("userId").equals(c.get("userId")))) {
			Map<String, Object> r = new LinkedHashMap<>();
			r.put("remarkId", c.get("remarkId"));
			r.put("clipId", c.get("clipId"));
			r.put("clipTitle", field(st.first("clips", "clipId", c.get("clipId")), "clipTitle", ""));
			r.put("remarkDesc", field(c, "commentDesc", ""));
			r.put("commitTime", field(c, "commentTime", ""));
			out.add(r);
		}
		return page(req, out);
	}

	/** removes the rows of a table whose field has the value and that belong to the user */
	static Response deleteOwn(Store st, String table, String idField, String id, Map<String, String> me) {
		List<Map<String, String>> rows = st.find(table, r -> id.equals(r.get(idField)) && me.get("userId").equals(r.get("userId")));
		if (rows.isEmpty())
			return Response.result(1, "没有这条记录");
		st.table(table).removeAll(rows);
		return Response.result(0, "删除成功");
	}

	static Response deleteComment(Store st, Request req) {
		Map<String, String> me = me(st, req);
		return me == null ? notLoggedIn() : deleteOwn(st, "comments", "remarkId", req.get("remarkId"), me);
	}

	static Response clips(Store st, Request req) {
		Map<String, String> me = me(st, req);
		if (me == null)
			return notLoggedIn();
		boolean approved = "1".equals(req.get("clipStatus"));
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, String> c : st.find("clips", c -> me.get("userId").equals(c.get("userId"))
				&& approved == APPROVED.equals(c.get("clipStatus"))))
			out.add(CatalogueActions.product(st, c));
		return page(req, out);
	}

	static Response deleteClip(Store st, Request req) {
		Map<String, String> me = me(st, req);
		if (me == null)
			return notLoggedIn();
		Response res = deleteOwn(st, "clips", "clipId", req.get("clipId"), me);
		st.table("favorites").removeIf(f -> req.get("clipId").equals(f.get("clipId")));
		return res;
	}

	static Response editProfile(Store st, Request req) {
		Map<String, String> me = me(st, req);
		if (me == null)
			return notLoggedIn();
		int changed = 0;
		for (String f : EDITABLE) {
			String v = req.param(f);
			if (v == null)
				continue;
			if (v.trim().isEmpty() && (f.equals("nickName") || f.equals("password")))
				return Response.result(1, "不能为空");
			me.put(f, v.trim());
			changed++;
		}
		return changed == 0 ? Response.result(1, "没有要修改的资料") : Response.result(0, "修改成功");
	}

	static Response uploadHead(Store st, Request req) {
		Map<String, String> me = me(st, req);
		if (me == null)
			return notLoggedIn();
		byte[] pic = req.files.get("HeadPic");
		if (pic == null || pic.length == 0)
			return Response.result(1, "没有头像图片");
		String name = "head_" + me.get("userId") + "_" + st.newId() + ".jpg";
		st.files.put(name, pic);
		me.put("headUrl", previewUrl(name));
		return Response.xml(Xml.result(0, "上传成功").add("HeadPicUrl", me.get("headUrl")).end());
	}

	static final String[] SHOP_FIELDS = { "spaceInfo", "businessHours", "feature", "promotionActivity", "urbanLine",
			"Check_File_Path", "Check_Status", "returnCause", "state", "Update_Time" };

	/** the request's user, when UserId names that user */
	static Map<String, String> shopOwner(Store st, Request req) {
		Map<String, String> me = me(st, req);
		return me != null && me.get("userId").equals(req.get("UserId")) ? me : null;
	}

	static Response shopInfo(Store st, Request req) {
		Map<String, String> me = shopOwner(st, req);
		if (me == null)
			return notLoggedIn();
		Map<String, String> shop = st.first("shops", "UserId", me.get("userId"));
		Map<String, Object> r = new LinkedHashMap<>();
		for (String f : SHOP_FIELDS)
			r.put(f, field(shop, f, f.equals("Check_Status") ? "0" : ""));
		return Response.xml(Xml.result(0, "成功").record(r).end());
	}

	static Response applyShop(Store st, Request req) {
		Map<String, String> me = shopOwner(st, req);
		if (me == null)
			return notLoggedIn();
		if (req.get("Space_Info").trim().isEmpty())
			return Response.result(1, "请输入商户介绍");
		Map<String, String> shop = st.first("shops", "UserId", me.get("userId"));
		if (shop == null)
			shop = st.insert("shops", new LinkedHashMap<>(Map.of("UserId", me.get("userId"))));
		List<String> pics = new ArrayList<>();
		for (int i = 0; i < 5; i++) {
			byte[] f = req.files.get("file_" + i);
			if (f == null)
				continue;
			String name = "shop_" + me.get("userId") + "_" + st.newId() + ".jpg";
			st.files.put(name, f);
			pics.add(name);
		}
		shop.put("spaceInfo", req.get("Space_Info"));
		for (String f : new String[] { "businessHours", "feature", "promotionActivity", "urbanLine", "address" })
			shop.put(f, req.get(f));
		if (!pics.isEmpty())
			shop.put("Check_File_Path", String.join(",", pics));
		shop.put("Check_Status", "1");
		shop.put("returnCause", "");
		shop.put("Update_Time", now());
		return Response.result(0, "提交成功");
	}

	static final String[] ORDER_FIELDS = { "OrderId", "OrderNumber", "OrderTime", "OrderAmount", "SpaceId", "UserId",
			"UserPhone", "PayTime", "PayDesc", "OrderSMSSend", "Status", "PicUrl", "ProductId", "ProductName",
			"ProductQuantity", "ProductPrice", "SellerName", "SellerPhone", "SellerAddress", "UserName" };

	static Map<String, Object> orderRow(Store st, Map<String, String> o) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (String f : ORDER_FIELDS)
			r.put(f, f.equals("PicUrl") ? previewUrl(o.get(f)) : field(o, f, ""));
		r.put("CertificateCount", st.find("certificates", c -> o.get("OrderId").equals(c.get("OrderId"))).size());
		return r;
	}

	/** IsPay: "" all, "0" unpaid, "1" paid and not used, "2" used and not commented (the order's Status) */
	static Response orders(Store st, Request req) {
		Map<String, String> me = me(st, req);
		if (me == null)
			return notLoggedIn();
		String isPay = req.get("IsPay");
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, String> o : st.find("orders", o -> me.get("userId").equals(o.get("UserId"))
				&& (isPay.isEmpty() || isPay.equals(o.get("Status")))))
			out.add(orderRow(st, o));
		return page(req, out);
	}

	static Response orderDetail(Store st, Request req) {
		Map<String, String> me = me(st, req);
		if (me == null)
			return notLoggedIn();
		Map<String, String> o = st.first("orders", "OrderId", req.get("OrderId"));
		if (o == null || !me.get("userId").equals(o.get("UserId")))
			return Response.result(1, "没有这个订单");
		Xml xml = Xml.result(0, "成功").raw("<DataInfo>");
		for (Map.Entry<String, Object> f : orderRow(st, o).entrySet())
			xml.add(f.getKey(), f.getValue());
		List<Map<String, String>> certs = st.find("certificates", c -> o.get("OrderId").equals(c.get("OrderId")));
		if (!certs.isEmpty()) {
			xml.raw("<Certificates>");
			for (Map<String, String> c : certs)
				xml.raw("<Certificate>").add("CertificateKey", c.get("CertificateKey")).add("UseDate", c.get("UseDate"))
						.raw("</Certificate>");
			xml.raw("</Certificates>");
		}
		return Response.xml(xml.raw("</DataInfo>").end());
	}
}
