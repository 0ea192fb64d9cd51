/*
 * Single shared uploader. Encoder threads call putAudio and putVideo, which frame each payload and
 * queue it without limit, and a thread running run opens one TCP connection and writes queued
 * packets in order. setLiveInfo must come before run starts, because run binds to the info current
 * at its start and quits once another setLiveInfo replaces it. stop or a broken connection turns
 * queueing off.
 */
package tv.drarazo.SXOnLine.NewPowerLive;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import tv.drarazo.SXOnLine.Lib.LogFile;
import tv.drarazo.SXOnLine.NewPowerLive.Data.LiveInfo;

/**
 * 直播上传：编码后的音视频包经 TCP 送到频道的地址和端口。
 * 每个包是 类型(1字节) 长度(4字节) 时间毫秒(4字节) 数据；第一个包是频道包，数据为"频道号,宽,高"。
 */
public class LiveUpload implements Runnable {
	private static final String TAG = "SXOnLine.LiveUpload";
	public static final byte TYPE_CHANNEL = 0;
	public static final byte TYPE_AUDIO = 1;
	public static final byte TYPE_VIDEO = 2;

	private static LiveUpload mInstance = null;

	private volatile LiveInfo mLiveInfo = null;
	private volatile boolean mRunning = false;
	private final LinkedBlockingQueue<byte[]> mPackets = new LinkedBlockingQueue<byte[]>();
	private long mStartTime = 0;
	private volatile long mSendBytes = 0;
	private long mSecondStart = 0, mSecondBytes = 0;
	private volatile int mSpeed = 0;

	public static synchronized LiveUpload getInstance() {
		if (mInstance == null)
			mInstance = new LiveUpload();
		return mInstance;
	}

	/** 开始一次直播：清掉上次的包和统计，先放入频道包 */
	public synchronized void setLiveInfo(LiveInfo liveInfo) {
		mLiveInfo = liveInfo;
		mPackets.clear();
		mSendBytes = 0;
		mSpeed = 0;
		mStartTime = System.currentTimeMillis();
		mRunning = true;
		byte[] channel = (liveInfo.getChannelId() + "," + liveInfo.getWidth() + "," + liveInfo.getHeight())
				.getBytes(StandardCharsets.UTF_8);
		// Holding the lock while clearing and queueing keeps the channel packet first; put is
		// synchronized too, so no media packet can slip in ahead of it.
		put(TYPE_CHANNEL, channel, channel.length);
	}

	public void putAudio(byte[] data, int size) {
		put(TYPE_AUDIO, data, size);
	}

	public void putVideo(byte[] data, int size) {
		put(TYPE_VIDEO, data, size);
	}

	synchronized void put(byte type, byte[] data, int size) {
		if (!mRunning)
			return;
		ByteBuffer packet = ByteBuffer.allocate(9 + size);
		// ByteBuffer writes big-endian, so a 300-byte audio payload at 1500 ms becomes 1,
		// 0x0000012C, 0x000005DC and the data, 309 bytes in all.
		packet.put(type).putInt(size).putInt((int) (System.currentTimeMillis() - mStartTime)).put(data, 0, size);
		mPackets.offer(packet.array());
	}

	@Override
	public void run() {
		LiveInfo info = mLiveInfo;
		Socket socket = null;
		try {
			socket = new Socket(info.getIpAddress(), info.getPort());
			OutputStream out = socket.getOutputStream();
			// 新的一次直播开始后，这个线程就结束
			while (mRunning && mLiveInfo == info) {
				// The 200 ms poll wakes the loop to recheck the stop and session conditions when
				// the queue stays empty.
				byte[] packet = mPackets.poll(200, TimeUnit.MILLISECONDS);
				if (packet == null)
					continue;
				out.write(packet);
				count(packet.length);
			}
		} catch (Exception e) {
			LogFile.d(TAG, "上传中断：" + e.getMessage());
		} finally {
			try {
				if (socket != null)
					socket.close();
			} catch (Exception e) {
				LogFile.v(e);
			}
			// 连接断了就不再收包
			if (mLiveInfo == info)
				mRunning = false;
		}
	}

	/** 停止上传，没发出的包丢掉 */
	public void stop() {
		mRunning = false;
		mPackets.clear();
	}

	private void count(int n) {
		long now = System.currentTimeMillis();
		mSendBytes += n;
		if (now - mSecondStart >= 1000) {
			// Whole KB/s of the window just closed, e.g. 51200 bytes gives 50.
			mSpeed = (int) (mSecondBytes / 1024);
			mSecondStart = now;
			mSecondBytes = 0;
		}
		mSecondBytes += n;
	}

	/** 上一秒的上传速度 KB/s，两秒没有发出数据时为 0 */
	public int getCurrentSendSpeend() {
		return System.currentTimeMillis() - mSecondStart > 2000 ? 0 : mSpeed;
	}

	/** 等待发送的包数 */
	public int getDelayPackets() {
		return mPackets.size();
	}

	/** 这次直播已发出的字节数 */
	public long getSendBytes() {
		return mSendBytes;
	}
}
