/*
 * Tests the merchant's live broadcast: the entry gate, the PowerLiveActivity controls, a full
 * broadcast to the in-process backend, sharing, stopping, and Protocol.Live calls made directly.
 * device() fakes the phone before each test: two cameras with listed fps ranges, encoders that
 * keep a tenth of their input, a microphone that blocks in real time, and a server session
 * "live-test" for user 1 set as the current user. broadcast() starts a live through the screen and
 * feeds ten preview frames, then returns the server's channel row, whose counters the tests poll
 * with until; stop() ends the live through the confirm dialog. The upload runs off the main
 * thread, so until alternates short sleeps with main-looper idles for up to ten seconds.
 */
package tv.drarazo.SXOnLine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodec.CodecConfig;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import tv.drarazo.SXOnLine.Entity.UserInfo;
import tv.drarazo.SXOnLine.Lib.ConfigInfo;
import tv.drarazo.SXOnLine.Lib.GlobalData;
import tv.drarazo.SXOnLine.NewPowerLive.LiveUpload;
import tv.drarazo.SXOnLine.NewPowerLive.Data.LiveInfo;
import tv.drarazo.SXOnLine.Protocol.IProtocolUIUpdate;
import tv.drarazo.SXOnLine.Protocol.Bean.LiveCreateChannelBean;
import tv.drarazo.SXOnLine.Protocol.Live;
import tv.drarazo.SXOnLine.Util.Xml.BaseBean;
import tv.drarazo.SXOnLine.Util.Xml.LiveListHandler;
import tv.drarazo.SXOnLine.Util.Xml.LivePlayHandler;
import tv.drarazo.SXOnLine.Util.Xml.LiveViewerHandler;
import tv.drarazo.aac.AacHardEncoder;
import tv.drarazo.backend.BackendServer;

/** Broadcasting a live from the phone, on Robolectric's camera, microphone and codecs. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {
	/**
	 * Shared by all tests; it also holds the session row that device inserts.
	 */
	static BackendServer server;
	/**
	 * The screen under test. broadcast or the test itself sets it, and click, text, icon and phone
	 * all read from it.
	 */
	PowerLiveActivity live;
	/**
	 * The merchant signed in by device. liveTabGate changes its group order and puts it back to 1.
	 */
	UserInfo user;

	@BeforeClass
	public static void startServer() {
		server = BackendServer.startOnce();
	}

	/** The phone: back and front camera, H.264 and AAC encoders, a microphone in real time; the merchant signed in. */
	@Before
	public void device() {
		for (int facing : new int[] { Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT }) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = facing;
			ShadowCamera.addCameraInfo(facing, info);
			// The ranges are in thousandths of a frame per second; controls expects the screen to
			// pick (10000,30000), which holds the 15 fps wanted.
			Camera.open(facing).getParameters().set("preview-fps-range-values", "(10000,30000),(30000,30000)");
		}
		// The input buffer is 640*480*3/2 = 460800 bytes, the size of one 640x480 frame at 1.5
		// bytes per pixel; the output buffer is 64 KiB.
		ShadowMediaCodec.addEncoder("video/avc", new CodecConfig(640 * 480 * 3 / 2, 64 * 1024, LiveTest::encode));
		ShadowMediaCodec.addEncoder("audio/mp4a-latm", new CodecConfig(2048, 2048, LiveTest::encode));
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				try {
					// Sleeps size*1000/88200 ms, so 88200 bytes take one second; a 2048-byte read
					// waits 23 ms. An interrupt returns 0 bytes.
					Thread.sleep(size * 1000L / 88200);
				} catch (InterruptedException e) {
					return 0;
				}
				return size;
			}
		});
		// The session is inserted only when missing, so it persists between tests without
		// duplicates. It ties the key "live-test" to userId 1.
		if (server.store.first("sessions", "sessionKey", "live-test") == null) {
			Map<String, String> session = new LinkedHashMap<>();
			session.put("sessionKey", "live-test");
			session.put("userId", "1");
			server.store.insert("sessions", session);
		}
		user = new UserInfo();
		user.setSessionKey("live-test");
		user.setUserName("13800000001");
		// liveTabGate shows that group order 1 gets the live screen and order 2 is refused.
		user.setGroupOrder(1);
		GlobalData.setUserInfo(user);
	}

	/** A codec that makes a tenth of its input. */
	static void encode(ByteBuffer in, ByteBuffer out) {
		// Copies the first remaining/10 bytes into out and leaves the rest of the input unread.
		// For example, 2048 bytes in gives 204 bytes out.
		byte[] b = new byte[in.remaining() / 10];
		in.get(b);
		out.put(b);
	}

	@Test
	public void liveTabGate() {
		// An empty session key sends the gate to LoginActivity for a result. Answering LOGIN_SUC
		// after the merchant is restored then makes it start PowerLiveActivity.
		UserInfo guest = new UserInfo();
		guest.setSessionKey("");
		GlobalData.setUserInfo(guest);
		LiveEntranceActivity gate = Robolectric.buildActivity(LiveEntranceActivity.class).setup().get();
		Intent login = shadowOf(gate).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		GlobalData.setUserInfo(user);
		shadowOf(gate).receiveResult(login, LoginActivity.LOGIN_SUC, null);
		assertEquals(PowerLiveActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());

		// Group order 2 gets the toast and an intent with the launcher category. Order 1 goes
		// straight to the live screen, and the gate finishes.
		user.setGroupOrder(2);
		gate = Robolectric.buildActivity(LiveEntranceActivity.class).setup().get();
		assertEquals("温馨提示：您需要申请成商户才能发起手机直播。", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(gate).getNextStartedActivity().hasCategory(Intent.CATEGORY_LAUNCHER));

		user.setGroupOrder(1);
		gate = Robolectric.buildActivity(LiveEntranceActivity.class).setup().get();
		assertEquals(PowerLiveActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
		assertTrue(gate.isFinishing());
	}

	@Test
	public void controls() {
		live = Robolectric.buildActivity(PowerLiveActivity.class).setup().get();
		// Read by reflection, so the activity's field must keep the name mCamera.
		Camera camera = ReflectionHelpers.getField(live, "mCamera");
		assertTrue(shadowOf(camera).isPreviewing());
		int[] fps = new int[2];
		camera.getParameters().getPreviewFpsRange(fps);
		assertEquals("[10000, 30000]", Arrays.toString(fps)); // a range the camera lists, holding the 15 fps wanted
		// Flash turns torch mode on. Voice toggles the mute of the music stream and its icon.
		// Switching releases the old camera and opens the front one.
		click(R.id.iv_top_flashlight);
		assertEquals(R.drawable.live_flash_on, icon(R.id.iv_top_flashlight));
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		AudioManager audio = (AudioManager) live.getSystemService(Context.AUDIO_SERVICE);
		click(R.id.iv_top_voice);
		assertEquals(R.drawable.live_voice_off, icon(R.id.iv_top_voice));
		assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		click(R.id.iv_top_voice);
		assertEquals(R.drawable.live_voice_on, icon(R.id.iv_top_voice));
		assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		click(R.id.iv_top_qiehuan);
		assertTrue(shadowOf(camera).isReleased());
		assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());

		// The lock shows the title and phone fields and hides itself.
		click(R.id.iv_topInput_lock);
		assertEquals(View.VISIBLE, live.findViewById(R.id.etTitle).getVisibility());
		assertEquals(View.VISIBLE, live.findViewById(R.id.etPhone).getVisibility());
		assertEquals(View.GONE, live.findViewById(R.id.iv_topInput_lock).getVisibility());

		// The picked contact's URI is served a one-row cursor whose number has dashes. The screen
		// appends it after a comma without the dashes, so "13900000001" plus "139-0000-0002" gives
		// "13900000001,13900000002".
		phone().setText("13900000001");
		click(R.id.ivPhoneIco);
		Intent pick = shadowOf(live).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri contact = Uri.withAppendedPath(Phone.CONTENT_URI, "7");
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Arrays.asList(Phone.NUMBER));
		cursor.setResults(new Object[][] { { "139-0000-0002" } });
		shadowOf(live.getContentResolver()).setCursor(contact, cursor);
		shadowOf(live).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
		assertEquals("13900000001,13900000002", phone().getText().toString());

		// The text and the icon toggle the same state: the first tap gives the private label with
		// live_simi, and the second returns to the public label with live_gongkai.
		click(R.id.tv_bottom_RightText);
		assertEquals("私有", text(R.id.tv_bottom_RightText));
		assertEquals(R.drawable.live_simi, icon(R.id.iv_bottom_RightIco));
		click(R.id.iv_bottom_RightIco);
		assertEquals("公开", text(R.id.tv_bottom_RightText));
		assertEquals(R.drawable.live_gongkai, icon(R.id.iv_bottom_RightIco));
	}

	@Test
	public void startLive() throws Exception {
		Map<String, String> channel = broadcast();
		// Polls until the server has counted at least one video packet and one audio packet for
		// this channel.
		until(() -> count(channel, "videoPackets") > 0 && count(channel, "audioPackets") > 0);
		assertEquals("480,640", channel.get("width") + "," + channel.get("height"));
		assertTrue(listed(channel.get("channelId")));
		assertEquals(R.drawable.live_play_red, icon(R.id.iv_playButton));
		assertEquals(View.VISIBLE, live.findViewById(R.id.video_timer).getVisibility());
		// The info text only appears once statistics exist, so it is polled until it matches the
		// pattern of rates, traffic, frame rate and bitrates.
		until(() -> text(R.id.tv_video_info).matches("上传:\\d+KB/s .*流量:.+B \\d+帧/秒\n音频码率:\\d+Kbps 视频码率:\\d+Kbps"));
		until(() -> text(R.id.tv_vierwer_count).equals("观看:0人"));
		// A watcher fetches the play URL from GetLiveurl. Its first byte must be an audio packet
		// type, since only ten frames were fed but the microphone keeps sending.
		String play = LivePlayHandler.GetLivePlayInfoForXml(get(ConfigInfo.Link_Base + "GetLiveurl.aspx?cid=" + channel.get("channelId"))).getPlayUrl();
		try (InputStream watch = new URL(play).openStream()) {
			assertEquals(LiveUpload.TYPE_AUDIO, watch.read()); // what the microphone keeps sending
		}
		stop();
	}

	@Test
	public void shareLive() {
		Map<String, String> channel = broadcast();
		// The click must return within a second. The clipboard then holds the invite text, and two
		// seconds of main-looper time later a chooser carrying the same text is started for a
		// result.
		long clicked = System.currentTimeMillis();
		click(R.id.tv_bottom_LeftText);
		assertTrue(System.currentTimeMillis() - clicked < 1000); // the screen is not held while the share waits
		String text = "“13800000001”邀请您观看现场精彩直播，" + ConfigInfo.Link_Base + "LiveShare.aspx?c="
				+ channel.get("channelId") + "&a=no";
		ClipboardManager clipboard = (ClipboardManager) live.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(text, clipboard.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent chooser = shadowOf(live).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(text, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		stop();
	}

	/** Sound more than 35.8 minutes into a live keeps its time through the encoder. */
	@Test
	public void audioTimeAfterHalfAnHour() {
		// Mono 44100 Hz at 64000 bps. pts[0] is the input time in ms and pts[1] receives the
		// output time. 36 minutes is 2160000 ms, past the 35.8-minute mark; input 23 ms later must
		// come out with the same time.
		AacHardEncoder aac = new AacHardEncoder();
		assertTrue(aac.init(44100, 1, 64000));
		byte[] out = new byte[2048 + 7];
		int[] pts = { 36 * 60 * 1000, 0 };
		aac.offerEncoder(new byte[2048], 2048, out, pts); // the first packet is the codec's own
		pts[0] += 23;
		assertTrue(aac.offerEncoder(new byte[2048], 2048, out, pts) > 0);
		assertEquals(pts[0], pts[1]);
		aac.close();
	}

	/** Stopping ends the channel; the server got every byte the phone sent. */
	@Test
	public void stopLive() {
		Map<String, String> channel = broadcast();
		// Kept before stopping so that its release can be checked afterwards.
		Camera camera = ReflectionHelpers.getField(live, "mCamera");
		stop();
		assertEquals("stopped", channel.get("state"));
		assertFalse(listed(channel.get("channelId")));
		assertTrue(shadowOf(camera).isReleased());
		assertNotNull(shadowOf(live).getNextStartedActivity());
		assertTrue(LiveUpload.getInstance().getSendBytes() > 0);
		// The last bytes may still be in flight when the screen finishes, so the server's byte
		// count is polled until it equals the client's total. Polling this map only sees changes
		// if it is the row the server updates.
		until(() -> count(channel, "bytes") == LiveUpload.getInstance().getSendBytes());
	}

	@Test
	public void phoneCheck() {
		// Play with no phone number shows the first toast. With "13900000001,12345" the second
		// number is rejected, and no channel is created, so the id stays 0.
		live = Robolectric.buildActivity(PowerLiveActivity.class).setup().get();
		click(R.id.iv_playButton);
		assertEquals("请输入分享手机号.", ShadowToast.getTextOfLatestToast());
		phone().setText("13900000001,12345");
		click(R.id.iv_playButton);
		assertEquals("请输入正确手机号.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((LiveInfo) ReflectionHelpers.getField(live, "mLiveInfo")).getChannelId());
	}

	@Test
	public void channelRefusedForUnknownSession() {
		// An unknown session key is refused with its description, and no row is added to lives.
		int lives = server.store.table("lives").size();
		BaseBean answer = call(ui -> live().createChannel(new LiveInfo(), "no-such-session", ui));
		assertFalse(answer.isSuc());
		assertEquals("会话无效，请重新登录", answer.getDesc());
		assertEquals(lives, server.store.table("lives").size());
	}

	/** A watcher who opens the live adds one to the count the broadcaster polls. */
	@Test
	public void viewerCountAddedByWatcher() throws Exception {
		// The channel is created directly. Fetching GetLiveurl counts one viewer, so the count
		// page then reports 1; the channel is stopped at the end.
		int cid = ((LiveCreateChannelBean) call(ui -> live().createChannel(new LiveInfo(), "live-test", ui))).getChannelId();
		assertTrue(get(ConfigInfo.Link_Base + "GetLiveurl.aspx?cid=" + cid).contains("<ViewerCount>1</ViewerCount>"));
		LiveViewerHandler viewers = new LiveViewerHandler();
		viewers.resolveRst(get(ConfigInfo.Link_LiveViewerCount + "?rnd=1&cid=" + cid));
		assertEquals("1", viewers.getViewerCount());
		assertTrue(call(ui -> live().stopLive(cid, "live-test", ui)).isSuc());
	}

	/**
	 * Builds a new Protocol client for the configured live URL on each call.
	 */
	static Live live() {
		return new Live(GlobalData.getConfig().getLiveUrl());
	}

	/** Makes a Protocol.Live call and waits for its answer. */
	static BaseBean call(Consumer<IProtocolUIUpdate> request) {
		// The one-slot array lets the anonymous callback hand its result out. until idles the main
		// looper while waiting, so callbacks posted there can run, and times out after ten
		// seconds. Progress reports are ignored.
		BaseBean[] answer = new BaseBean[1];
		request.accept(new IProtocolUIUpdate() {
			public void doProcess(long cur, long total, Object obj) {
			}

			public void doOver(Object rst) {
				answer[0] = (BaseBean) rst;
			}
		});
		until(() -> answer[0] != null);
		return answer[0];
	}

	/**
	 * Reads the whole response body and decodes it as UTF-8.
	 */
	static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Starts a broadcast from the screen and lets the camera give frames; the server's channel. */
	Map<String, String> broadcast() {
		// Plays with one share number and waits for the red play icon. It then feeds ten preview
		// frames sized width*height*3/2, e.g. 460800 bytes for 640x480, and looks up the channel
		// row by the string form of the screen's channel id.
		live = Robolectric.buildActivity(PowerLiveActivity.class).setup().get();
		phone().setText("13900000001");
		click(R.id.iv_playButton);
		until(() -> icon(R.id.iv_playButton) == R.drawable.live_play_red);
		Camera camera = ReflectionHelpers.getField(live, "mCamera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		for (int i = 0; i < 10; i++)
			shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
		LiveInfo info = ReflectionHelpers.getField(live, "mLiveInfo");
		return server.store.first("channels", "channelId", String.valueOf(info.getChannelId()));
	}

	/** Stops the broadcast from the screen, confirming. */
	void stop() {
		// Tapping play while live asks for confirmation. The positive button ends the live, and
		// the helper waits until the screen is finishing.
		click(R.id.iv_playButton);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出直播吗？", shadowOf(confirm).getMessage());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(live::isFinishing);
	}

	/** Whether GetLives lists the channel. */
	static boolean listed(String channelId) {
		// Matches the channel by the string form of each live id. Any failure becomes an
		// AssertionError, so callers can use this inside asserts and until without checked
		// exceptions.
		try {
			for (tv.drarazo.SXOnLine.Entity.LiveInfo l : LiveListHandler.GetLiveListForXml(get(ConfigInfo.Link_PowerInterface + "PowerClient.aspx?action=GetLives")))
				if (String.valueOf(l.getLiveId()).equals(channelId))
					return true;
			return false;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static long count(Map<String, String> channel, String field) {
		// A missing field gives null, and parseLong then throws NumberFormatException, which
		// escapes until.
		return Long.parseLong(channel.get(field));
	}

	void click(int id) {
		live.findViewById(id).performClick();
	}

	EditText phone() {
		return live.findViewById(R.id.etPhone);
	}

	String text(int id) {
		return ((TextView) live.findViewById(id)).getText().toString();
	}

	int icon(int id) {
		// The resource the ImageView's drawable was made from, compared with R.drawable constants.
		return shadowOf(((ImageView) live.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static void until(BooleanSupplier done) {
		// The condition is checked before each round. Each round asserts that the ten-second
		// deadline has not passed, sleeps 20 ms, and idles the main looper; an interrupt fails the
		// test.
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); ShadowLooper.idleMainLooper()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
