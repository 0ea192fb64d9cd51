package tv.drarazo.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import tv.drarazo.backend.BackendServer.Request;
import tv.drarazo.backend.BackendServer.Response;

/**
 * Browsing: clips (home, categories with a keyword, one clip, a user's clips, a clip's photos and pages),
 * comments, follows and favourites (toggles), lives, the platform live, live previews, ads, the play URL.
 * Tables: "clips" (ProductInfo names; shown when clipStatus is "审核通过"), "sndtypes" (the categories: id,
 * name; publishing's), "photos" (clipId, fileId, filePicUrl), "comments" (remarkId, clipId, userId,
 * commentDesc, commentTime), "follows" (userId follows focusUserId), "favorites" (userId, clipId), "lives"
 * (liveId, liveTitle, userId, livePicUrl, liveUpdateTime, liveFavoriteCount, liveRemarkCount, liveTotalClicks,
 * viewerCount, playUrl; platform="1" marks the platform's own live), "livePrepares" (liveId, liveTitle, userId,
 * StartTime, LiveDescribe), "ads" (category, adId: a clip or "0", adTitle, adImage). Pictures and recorded
 * streams are file names the server holds, answered as URLs under /Preview/.
 */
public class CatalogueActions {

	static final String APPROVED = "审核通过";
	static final int PAGE_SIZE = 4;

	public static void register(BackendServer s) {
		Store st = s.store;
		s.on("powerclient.aspx?GetProducts", req -> products(st, req, c -> true));
		s.on("powerclient.aspx?GetSndProducts", req -> products(st, req, c -> req.get("SndlvlId").equals(c.get("sndlvlId"))
				&& (contains(c.get("clipTitle"), req.get("KeyWord")) || contains(c.get("clipText"), req.get("KeyWord")))));
		s.on("powerclient.aspx?GetSpaceProducts", req -> products(st, req, c -> req.get("userId").equals(c.get("userId"))));
		s.on("powerclient.aspx?GetProductInfo", req -> productInfo(st, req));
		s.on("powerclient.aspx?GetClipPhotos", req -> photos(st, req));
		s.on("powerclient.aspx?GetClipComment", req -> comments(st, req.get("clipId")));
		s.on("powerclient.aspx?SetClipComment", req -> addComment(st, req));
		s.on("powerclient.aspx?GetFocus", req -> focus(st, req, false));
		s.on("powerclient.aspx?AddFocus", req -> focus(st, req, true));
		s.on("powerclient.aspx?GetFavorite", req -> favorite(st, req, false));
		s.on("powerclient.aspx?AddFavorite", req -> favorite(st, req, true));
		s.on("powerclient.aspx?GetLives", req -> lives(st, false));
		s.on("powerclient.aspx?GetPlatformLive", req -> lives(st, true));
		s.on("powerclient.aspx?GetWebLivePrepare", req -> prepares(st));
		s.on("powerclient.aspx?GetAdList", req -> ads(st, req));
		s.on("cliphtmlview.aspx", req -> page(st, req.get("ClipId"), false));
		s.on("clipdetails.aspx", req -> page(st, req.get("ClipId"), true));
		s.on("getliveurl.aspx", req -> playUrl(st, req));
	}

	/** The logged-in user of the request's SessionKey, or null. */
	static Map<String, String> user(Store st, Request req) {
		return AccountActions.userBySession(st, req.get("SessionKey"));
	}

	static String field(Map<String, String> row, String name, String otherwise) {
		String v = row == null ? null : row.get(name);
		return v == null || v.isEmpty() ? otherwise : v;
	}

	static boolean contains(String text, String keyWord) {
		return text != null && text.toLowerCase(Locale.ROOT).contains(keyWord.toLowerCase(Locale.ROOT));
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/** A file the server holds as a URL under the base address's /Preview/; full URLs stay as they are. */
	static String previewUrl(String name) {
		if (name == null || name.isEmpty() || name.startsWith("http"))
			return name == null ? "" : name;
		return System.getProperty("sxonline.base", "http://127.0.0.1:" + BackendServer.DEFAULT_PORT + "/") + "Preview/" + name;
	}

	static int count(Store st, String table, String field, String value) {
		return st.find(table, r -> value.equals(r.get(field))).size();
	}

	/** Approved clips the filter keeps, newest first, one page of them (PageNo from 1); no PageNo: all. */
	static Response products(Store st, Request req, java.util.function.Predicate<Map<String, String>> where) {
		List<Map<String, String>> rows = st.find("clips", c -> APPROVED.equals(c.get("clipStatus")) && where.test(c));
		rows.sort(Comparator.comparing((Map<String, String> c) -> field(c, "clipUpdateTime", "")).reversed());
		int pageNo = req.param("PageNo") == null ? 1 : Integer.parseInt(req.get("PageNo"));
		int size = req.param("PageNo") == null ? Math.max(1, rows.size()) : PAGE_SIZE;
		List<Map<String, Object>> page = new ArrayList<>();
		for (Map<String, String> c : Store.page(rows, pageNo, size)) {
			Map<String, Object> r = product(st, c);
			r.put("pageCount", Store.pageCount(rows.size(), size));
			r.put("currentPage", pageNo);
			page.add(r);
		}
		return Response.xml(Xml.result(0, "").records(page).end());
	}

	/** A clip as the app reads it, with its author, category and counts. */
	static Map<String, Object> product(Store st, Map<String, String> c) {
		String id = c.get("clipId");
		Map<String, String> u = st.first("users", "userId", c.get("userId"));
		Map<String, String> cat = st.first("sndtypes", "id", c.get("sndlvlId"));
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("clipId", id);
		r.put("clipType", field(c, "clipType", "2"));
		r.put("clipTitle", field(c, "clipTitle", ""));
		r.put("clipText", field(c, "clipText", ""));
		r.put("clipPicUrl", previewUrl(field(c, "clipPicUrl", "")));
		r.put("clipVideoPicUrl", previewUrl(field(c, "clipVideoPicUrl", "")));
		r.put("clipStatus", field(c, "clipStatus", ""));
		r.put("clipUpdateTime", field(c, "clipUpdateTime", ""));
		r.put("clipPrice", field(c, "clipPrice", "0.00"));
		r.put("clipFavoriteCount", count(st, "favorites", "clipId", id));
		r.put("clipRemarkCount", count(st, "comments", "clipId", id));
		r.put("clipTotalClicks", field(c, "clipTotalClicks", "0"));
		r.put("sndlvlId", field(c, "sndlvlId", "0"));
		r.put("sndlvlDesc", field(cat, "name", ""));
		r.put("userId", c.get("userId"));
		r.put("userName", field(u, "nickName", ""));
		r.put("userHeadUrl", previewUrl(field(u, "headUrl", "")));
		r.put("userLevel", field(u, "userLevel", "1"));
		r.put("userAddress", field(u, "address", ""));
		return r;
	}

	/** One clip; each request counts a view. */
	static Response productInfo(Store st, Request req) {
		Map<String, String> c = st.first("clips", "clipId", req.get("clipId"));
		if (c == null)
			return Response.result(1, "内容不存在");
		synchronized (c) {
			c.put("clipTotalClicks", String.valueOf(Integer.parseInt(field(c, "clipTotalClicks", "0")) + 1));
		}
		return Response.xml(Xml.result(0, "").record(product(st, c)).end());
	}

	static Response photos(Store st, Request req) {
		if (st.first("clips", "clipId", req.get("clipId")) == null)
			return Response.result(1, "内容不存在");
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, String> p : st.find("photos", p -> req.get("clipId").equals(p.get("clipId")))) {
			Map<String, Object> r = new LinkedHashMap<>();
			r.put("fileId", p.get("fileId"));
			r.put("filePicUrl", previewUrl(p.get("filePicUrl")));
			list.add(r);
		}
		return Response.xml(Xml.result(0, "").records(list).end());
	}

	/** The clip's comments, newest first. */
	static Response comments(Store st, String clipId) {
		if (st.first("clips", "clipId", clipId) == null)
			return Response.result(1, "内容不存在");
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, String> c : st.find("comments", c -> clipId.equals(c.get("clipId")))) {
			Map<String, String> u = st.first("users", "userId", c.get("userId"));
			Map<String, Object> r = new LinkedHashMap<>();
			r.put("userId", c.get("userId"));
			r.put("userName", field(u, "nickName", ""));
			r.put("userHeadUrl", previewUrl(field(u, "headUrl", "")));
			r.put("commentDesc", c.get("commentDesc"));
			r.put("commentTime", c.get("commentTime"));
			list.add(0, r);
		}
		return Response.xml(Xml.result(0, "").records(list).end());
	}

	/** Stores the logged-in user's comment; the answer is the clip's comments with it. */
	static Response addComment(Store st, Request req) {
		Map<String, String> me = user(st, req);
		if (me == null)
			return Response.result(10, "请先登录");
		if (st.first("clips", "clipId", req.get("clipId")) == null)
			return Response.result(1, "内容不存在");
		if (req.get("commentDesc").trim().isEmpty())
			return Response.result(2, "评论内容不能为空");
		Map<String, String> row = new LinkedHashMap<>();
		row.put("remarkId", st.newId());
		row.put("clipId", req.get("clipId"));
		row.put("userId", me.get("userId"));
		row.put("commentDesc", req.get("commentDesc"));
		row.put("commentTime", now());
		st.insert("comments", row);
		return comments(st, req.get("clipId"));
	}

	/** Whether the logged-in user follows userId; the toggle follows or unfollows first. */
	static Response focus(Store st, Request req, boolean toggle) {
		Map<String, String> me = user(st, req);
		if (me == null)
			return Response.result(10, "请先登录");
		String myId = me.get("userId"), other = req.get("userId");
		if (st.first("users", "userId", other) == null)
			return Response.result(1, "用户不存在");
		if (toggle && myId.equals(other))
			return Response.result(2, "不能关注自己");
		boolean on;
		synchronized (st.table("follows")) {
			on = st.table("follows").removeIf(f -> myId.equals(f.get("userId")) && other.equals(f.get("focusUserId")));
			if (on != toggle) {
				Map<String, String> row = new LinkedHashMap<>();
				row.put("userId", myId);
				row.put("focusUserId", other);
				st.insert("follows", row);
			}
		}
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("isFocus", on != toggle ? "True" : "False");
		return Response.xml(Xml.result(0, "").record(r).end());
	}

	/** Whether the logged-in user favours clipId and its count; the toggle adds or removes it first. */
	static Response favorite(Store st, Request req, boolean toggle) {
		Map<String, String> me = user(st, req);
		if (me == null)
			return Response.result(10, "请先登录");
		String myId = me.get("userId"), clipId = req.get("clipId");
		if (st.first("clips", "clipId", clipId) == null)
			return Response.result(1, "内容不存在");
		boolean on;
		synchronized (st.table("favorites")) {
			on = st.table("favorites").removeIf(f -> myId.equals(f.get("userId")) && clipId.equals(f.get("clipId")));
			if (on != toggle) {
				Map<String, String> row = new LinkedHashMap<>();
				row.put("userId", myId);
				row.put("clipId", clipId);
				st.insert("favorites", row);
			}
		}
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("isFavorite", on != toggle ? "True" : "False");
		r.put("clipFavoriteCount", count(st, "favorites", "clipId", clipId));
		return Response.xml(Xml.result(0, "").record(r).end());
	}

	/** The lives in the table: the platform's own, or the others. */
	static Response lives(Store st, boolean platform) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, String> l : st.find("lives", l -> "1".equals(l.get("platform")) == platform)) {
			Map<String, String> u = st.first("users", "userId", l.get("userId"));
			Map<String, Object> r = new LinkedHashMap<>();
			r.put("liveId", l.get("liveId"));
			r.put("liveTitle", field(l, "liveTitle", ""));
			r.put("liveFavoriteCount", field(l, "liveFavoriteCount", "0"));
			r.put("liveRemarkCount", field(l, "liveRemarkCount", "0"));
			r.put("liveTotalClicks", field(l, "liveTotalClicks", "0"));
			r.put("liveUpdateTime", field(l, "liveUpdateTime", ""));
			r.put("livePicUrl", previewUrl(field(l, "livePicUrl", "")));
			r.put("userName", field(u, "nickName", ""));
			r.put("userHeadUrl", previewUrl(field(u, "headUrl", "")));
			r.put("userId", field(l, "userId", "0"));
			list.add(r);
		}
		return Response.xml(Xml.result(0, "").records(list).end());
	}

	/** Lives announced, soonest first. */
	static Response prepares(Store st) {
		List<Map<String, String>> rows = st.find("livePrepares", p -> true);
		rows.sort(Comparator.comparing(p -> field(p, "StartTime", "")));
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, String> p : rows) {
			Map<String, Object> r = new LinkedHashMap<>();
			r.put("liveId", p.get("liveId"));
			r.put("liveTitle", p.get("liveTitle"));
			r.put("UserName", field(st.first("users", "userId", p.get("userId")), "nickName", ""));
			r.put("StartTime", p.get("StartTime"));
			r.put("LiveDescribe", p.get("LiveDescribe"));
			list.add(r);
		}
		return Response.xml(Xml.result(0, "").records(list).end());
	}

	/** The ads of a category; an ad's type is the type of the clip it opens. */
	static Response ads(Store st, Request req) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, String> a : st.find("ads", a -> req.get("category").equals(a.get("category")))) {
			Map<String, String> clip = st.first("clips", "clipId", a.get("adId"));
			Map<String, Object> r = new LinkedHashMap<>();
			r.put("adId", clip == null ? "0" : a.get("adId"));
			r.put("adIdType", field(clip, "clipType", "2"));
			r.put("adTitle", a.get("adTitle"));
			r.put("adImage", previewUrl(a.get("adImage")));
			list.add(r);
		}
		return Response.xml(Xml.result(0, "").records(list).end());
	}

	/** The clip's web page: its text, or its details with the category. */
	static Response page(Store st, String clipId, boolean details) {
		Map<String, String> c = st.first("clips", "clipId", clipId);
		if (c == null)
			return new Response(404, "text/html; charset=utf-8", "<html><body>内容不存在</body></html>".getBytes(java.nio.charset.StandardCharsets.UTF_8));
		Map<String, Object> p = product(st, c);
		String body = "<h1>" + Xml.escape(p.get("clipTitle").toString()) + "</h1>"
				+ (details ? "<p>" + Xml.escape(p.get("sndlvlDesc") + " " + p.get("userName") + " " + p.get("clipUpdateTime")) + "</p>" : "")
				+ "<div>" + p.get("clipText") + "</div>";
		return new Response(200, "text/html; charset=utf-8", ("<html><body>" + body + "</body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	/** The play address of a live, counting the viewer who asks for it. */
	static Response playUrl(Store st, Request req) {
		Map<String, String> l = st.first("lives", "liveId", req.get("cid"));
		if (l == null)
			return Response.result(1, "直播不存在");
		String viewers;
		synchronized (l) {
			viewers = String.valueOf(Integer.parseInt(field(l, "viewerCount", "0")) + 1);
			l.put("viewerCount", viewers);
		}
		Map<String, String> u = st.first("users", "userId", l.get("userId"));
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("ChannelName", field(l, "liveTitle", ""));
		r.put("PlayUrl", previewUrl(field(l, "playUrl", "")));
		r.put("ProviderPic", previewUrl(field(u, "headUrl", "")));
		r.put("ProviderName", field(u, "nickName", ""));
		r.put("ProviderPos", field(u, "address", ""));
		r.put("ViewerCount", viewers);
		return Response.xml(Xml.result(0, "").record(r).end());
	}
}
