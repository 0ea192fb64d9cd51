package tv.drarazo.backend;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static tv.drarazo.backend.CatalogueActions.now;

import tv.drarazo.backend.BackendServer.Request;
import tv.drarazo.backend.BackendServer.Response;

/**
 * Live broadcasting from the phone (Live/LiveService.aspx, LiveViewerCount.aspx) and the receiver of its stream.
 * Tables: devices (imsi, userId: phones that sign in by IMSI), channels (channelId, userId, title, contact,
 * publicFlag, port, state live|stopped, startTime, stopTime, bytes, audioPackets, videoPackets, width, height); while a channel runs, a row of lives (the live list, with
 * the count of watchers GetLiveurl.aspx adds in "viewerCount", and the play URL).
 * Each channel gets its own TCP port on 127.0.0.1. The stream is packets of type (1 byte: 0 channel, 1 audio,
 * 2 video), length (4 bytes), time in ms (4 bytes) and data; the first is the channel packet "id,width,height".
 * The same port is the play URL: a watcher's HTTP GET gets the packets that follow.
 */
public class LiveActions {

	final Store store;
	/** the receiving sockets of the running channels */
	final Map<String, ServerSocket> sockets = new ConcurrentHashMap<>();

	LiveActions(Store store) {
		this.store = store;
	}

	public static void register(BackendServer s) {
		LiveActions a = new LiveActions(s.store);
		s.on("liveservice.aspx?createchannel", a::createChannel);
		s.on("liveservice.aspx?stoplive", a::stopLive);
		s.on("liveservice.aspx?login", a::login);
		s.on("liveviewercount.aspx", a::viewerCount);
	}

	Response createChannel(Request req) throws IOException {
		Map<String, String> user = AccountActions.userBySession(store, req.get("SessionKey"));
		if (user == null)
			return Response.result(1, "会话无效，请重新登录");
		ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
		String id = store.newId();
		String name = user.get("nickName").isEmpty() ? user.get("userName") : user.get("nickName");
		Map<String, String> channel = new LinkedHashMap<>();
		channel.put("channelId", id);
		channel.put("userId", user.get("userId"));
		channel.put("title", req.get("Title"));
		channel.put("contact", req.get("Contact"));
		channel.put("publicFlag", req.get("PublicFlag"));
		channel.put("port", String.valueOf(socket.getLocalPort()));
		channel.put("state", "live");
		channel.put("startTime", now());
		channel.put("bytes", "0");
		channel.put("audioPackets", "0");
		channel.put("videoPackets", "0");
		store.insert("channels", channel);
		Map<String, String> live = new LinkedHashMap<>();
		live.put("liveId", id);
		live.put("liveTitle", req.get("Title").isEmpty() ? name + "的直播" : req.get("Title"));
		live.put("liveFavoriteCount", "0");
		live.put("liveRemarkCount", "0");
		live.put("liveTotalClicks", "0");
		live.put("liveUpdateTime", channel.get("startTime"));
		live.put("livePicUrl", user.get("headUrl"));
		live.put("userName", name);
		live.put("userHeadUrl", user.get("headUrl"));
		live.put("userId", user.get("userId"));
		live.put("viewerCount", "0");
		live.put("playUrl", "http://127.0.0.1:" + socket.getLocalPort() + "/" + id);
		store.insert("lives", live);
		sockets.put(id, socket);
		Thread receiver = new Thread(() -> receive(channel, socket), "live-" + id);
		receiver.setDaemon(true);
		receiver.start();
		Map<String, String> answer = new LinkedHashMap<>();
		answer.put("ChannelId", id);
		answer.put("IpAddress", "127.0.0.1");
		answer.put("Port", channel.get("port"));
		return Response.xml(Xml.result(0, "频道已创建").record(answer).end());
	}

	/**
	 * Takes the connections to a channel's port until the channel stops: the broadcaster's stream, counted and
	 * passed on to the watchers, who ask for it by HTTP at the play URL. Stopping ends the watchers' streams.
	 */
	void receive(Map<String, String> channel, ServerSocket socket) {
		List<Socket> watchers = new CopyOnWriteArrayList<>();
		while (!socket.isClosed()) {
			try {
				Socket s = socket.accept();
				Thread t = new Thread(() -> serve(channel, s, watchers), "live-" + channel.get("channelId") + "-in");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// the channel stopped
			}
		}
		for (Socket w : watchers)
			close(w);
	}

	void serve(Map<String, String> channel, Socket s, List<Socket> watchers) {
		try (DataInputStream in = new DataInputStream(s.getInputStream())) {
			int type = in.read();
			if (type == 'G') { // a watcher's GET of the play URL: the stream from now on, until the channel stops
				s.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Type: application/octet-stream\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				watchers.add(s);
				while (in.read() >= 0)
					;
				return;
			}
			byte[] head = new byte[in.readInt()];
			in.readInt();
			in.readFully(head);
			String[] info = new String(head, StandardCharsets.UTF_8).split(",");
			if (type != 0 || !info[0].equals(channel.get("channelId")))
				return; // not this channel's stream
			channel.put("width", info.length > 1 ? info[1] : "");
			channel.put("height", info.length > 2 ? info[2] : "");
			add(channel, "bytes", 9 + head.length);
			while ((type = in.read()) >= 0) {
				byte[] packet = new byte[9 + in.readInt()];
				packet[0] = (byte) type;
				java.nio.ByteBuffer.wrap(packet).putInt(1, packet.length - 9);
				in.readFully(packet, 5, packet.length - 5);
				add(channel, type == 1 ? "audioPackets" : "videoPackets", 1);
				add(channel, "bytes", packet.length);
				for (Socket w : watchers) {
					try {
						w.getOutputStream().write(packet);
					} catch (IOException e) {
						watchers.remove(w); // the watcher went away
					}
				}
			}
		} catch (IOException e) {
			// the broadcaster went away, or the watcher, or the channel stopped
		} finally {
			close(s);
		}
	}

	static void close(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
			// already closed
		}
	}

	static void add(Map<String, String> row, String field, long n) {
		row.put(field, String.valueOf(Long.parseLong(row.get(field)) + n));
	}

	Response stopLive(Request req) throws IOException {
		Map<String, String> user = AccountActions.userBySession(store, req.get("SessionKey"));
		if (user == null)
			return Response.result(1, "会话无效，请重新登录");
		String id = req.get("ChannelId");
		Map<String, String> channel = store.first("channels", "channelId", id);
		if (channel == null || !"live".equals(channel.get("state")))
			return Response.result(2, "直播不存在或已结束");
		if (!channel.get("userId").equals(user.get("userId")))
			return Response.result(3, "只能结束自己的直播");
		channel.put("state", "stopped");
		channel.put("stopTime", now());
		store.table("lives").removeIf(r -> id.equals(r.get("liveId")));
		ServerSocket socket = sockets.remove(id);
		if (socket != null)
			socket.close();
		return Response.result(0, "直播已结束");
	}

	/** A phone registered in devices (imsi, userId) signs its user in by its IMSI. */
	Response login(Request req) {
		Map<String, String> device = store.first("devices", "imsi", req.param("IMSI"));
		if (device == null)
			return Response.result(1, "未登记的手机");
		Map<String, String> session = new LinkedHashMap<>();
		session.put("sessionKey", java.util.UUID.randomUUID().toString().replace("-", ""));
		session.put("userId", device.get("userId"));
		store.insert("sessions", session);
		Map<String, String> answer = new LinkedHashMap<>();
		answer.put("SessionKey", session.get("sessionKey"));
		return Response.xml(Xml.result(0, "登录成功").record(answer).end());
	}

	Response viewerCount(Request req) {
		Map<String, String> live = store.first("lives", "liveId", req.get("cid"));
		if (live == null)
			return Response.result(2, "直播不存在或已结束");
		Map<String, String> answer = new LinkedHashMap<>();
		answer.put("ViewerCount", live.get("viewerCount"));
		return Response.xml(Xml.result(0, "观看人数").record(answer).end());
	}
}
