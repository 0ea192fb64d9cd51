package tv.drarazo.backend;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import tv.drarazo.backend.BackendServer.Request;
import tv.drarazo.backend.BackendServer.Response;

/**
 * Publishing: the categories ("sndtypes") and promotions ("promotions") the publish form offers, a text
 * post (PUBLISH_TEXT) and a photo or video post sent by the app's upload manager (multipart: file0..n with
 * the entry's fields). A post goes into "clips" under the ProductInfo names, awaiting review; the uploaded
 * files are kept in the store, served under /Preview/, and listed in "clipfiles" (clipId, fileId, filePicUrl).
 */
public class PublishActions {

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	/** The category of a post that names none (the app's TransferListEntry default). */
	static final String DEFAULT_SNDTYPE = "4";

	public static void register(BackendServer s) {
		s.on("powerclient.aspx?GetSndType", req -> list(s.store, "sndtypes"));
		s.on("powerclient.aspx?GetPromotion", req -> list(s.store, "promotions"));
		// the form field action=PUBLISH_TEXT overrides the link's action=PublishText
		s.on("powerclient.aspx?PUBLISH_TEXT", req -> publishText(s.store, req));
		s.on("powerclient.aspx?UploadClip", req -> upload(s, req));
	}

	static Response list(Store store, String table) {
		return Response.xml(Xml.result(0, "").records(store.find(table, r -> true)).end());
	}

	static Response publishText(Store store, Request req) {
		Map<String, String> user = AccountActions.userBySession(store, req.get("SessionKey"));
		if (user == null)
			return Response.result(1, "请先登录");
		String text = req.get("title").trim();
		if (text.isEmpty())
			return Response.result(2, "内容不能为空");
		Map<String, String> clip = clip(store, user, "2", text.split("\n")[0], text, req);
		if (clip == null)
			return Response.result(3, "分类或活动不存在");
		store.insert("clips", clip);
		return Response.xml(Xml.result(0, "发布成功").add("clipId", clip.get("clipId")).end());
	}

	/** The title field holds the title, a line break and the text, as the upload entry is built. */
	static Response upload(BackendServer s, Request req) throws Exception {
		Map<String, String> user = AccountActions.userBySession(s.store, req.get("SessionKey"));
		if (user == null)
			return Response.result(1, "请先登录");
		String title = req.get("title").trim();
		if (title.isEmpty())
			return Response.result(2, "内容不能为空");
		Map<String, byte[]> files = new TreeMap<>(req.files);
		if (files.isEmpty())
			return Response.result(4, "没有上传的文件");
		boolean video = false;
		for (String part : files.keySet())
			video |= req.fileNames.get(part).toLowerCase().matches(".*\\.(mp4|3gp|mov)");
		int br = title.indexOf('\n');
		Map<String, String> clip = clip(s.store, user, video ? "0" : "1", br < 0 ? title : title.substring(0, br),
				br < 0 ? title : title.substring(br + 1).trim(), req);
		if (clip == null)
			return Response.result(3, "分类或活动不存在");
		String base = "http://127.0.0.1:" + s.port() + "/Preview/";
		List<String> urls = new ArrayList<>();
		for (Map.Entry<String, byte[]> f : files.entrySet()) {
			String name = req.fileNames.get(f.getKey());
			name = "clip" + clip.get("clipId") + "_" + urls.size() + name.substring(Math.max(0, name.lastIndexOf('.')));
			s.store.files.put(name, f.getValue());
			urls.add(base + name);
			Map<String, String> row = new LinkedHashMap<>();
			row.put("clipId", clip.get("clipId"));
			row.put("fileId", s.store.newId());
			row.put("filePicUrl", base + name);
			s.store.insert("clipfiles", row);
		}
		String picture = video ? base + "publish_video.png" : urls.get(0);
		clip.put("clipPicUrl", picture);
		clip.put("clipVideoPicUrl", picture);
		s.store.insert("clips", clip);
		return Response.xml(Xml.result(0, "上传成功").add("clipId", clip.get("clipId")).end());
	}

	/** A new post of the user, awaiting review; null when the category or promotion named is unknown. */
	static Map<String, String> clip(Store store, Map<String, String> user, String type, String title, String text, Request req) {
		String sndId = req.get("SndLvl_Id").isEmpty() ? DEFAULT_SNDTYPE : req.get("SndLvl_Id");
		Map<String, String> sndType = store.first("sndtypes", "id", sndId);
		String special = req.get("Special_Id");
		if (sndType == null || !special.isEmpty() && store.first("promotions", "id", special) == null)
			return null;
		Map<String, String> clip = new LinkedHashMap<>();
		clip.put("clipId", store.newId());
		clip.put("userId", user.get("userId"));
		String nick = user.get("nickName");
		clip.put("userName", nick == null || nick.isEmpty() ? user.get("userName") : nick);
		clip.put("clipType", type);
		clip.put("clipTitle", title);
		clip.put("clipText", text);
		clip.put("clipStatus", "待审核");
		clip.put("sndlvlId", sndId);
		clip.put("sndlvlDesc", sndType.get("name"));
		clip.put("specialId", special);
		clip.put("clipUpdateTime", LocalDateTime.now().format(TIME));
		clip.put("clipPicUrl", "");
		clip.put("clipVideoPicUrl", "");
		clip.put("clipFavoriteCount", "0");
		clip.put("clipRemarkCount", "0");
		clip.put("clipTotalClicks", "0");
		clip.put("isFavorite", "False");
		return clip;
	}
}
