/*
 * Captures mono 16-bit microphone audio on its own thread, encodes each 2048-byte read with
 * AacHardEncoder and queues the result on LiveUpload as audio packets. Constructing an instance
 * sets the shared static running flag, and clearing it ends the loop after the current read. The
 * recorder and encoder are released on every exit path, including an encoder that fails to init.
 */
package tv.drarazo.SXOnLine.NewPowerLive;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import tv.drarazo.SXOnLine.Lib.LogFile;
import tv.drarazo.aac.AacHardEncoder;

/** 录音：麦克风的 PCM 经 AacHardEncoder 编成 AAC，交给 LiveUpload；running 为 false 时结束 */
public class AudioRecordRunnable implements Runnable {
	private static final String TAG = "SXOnLine.AudioRecordRunnable";
	static final int SAMPLE_RATE = 44100;
	static final int BIT_RATE = 64000;
	/** 一次读 1024 个 16 位单声道采样，即一个 AAC 帧 */
	static final int FRAME_BYTES = 2048;

	public static volatile boolean running = false;
	/** 已送出音频 */
	public static boolean audioSynFlag = false;

	private long mSecondStart = 0;
	private int mSecondBytes = 0;
	private volatile int mKbps = 0;

	public AudioRecordRunnable() {
		running = true;
	}

	@Override
	public void run() {
		AacHardEncoder encoder = new AacHardEncoder();
		AudioRecord record = null;
		try {
			int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			// The buffer is at least two frame reads, 4096 bytes, even when the platform minimum
			// is smaller.
			record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(size, FRAME_BYTES * 2));
			if (!encoder.init(SAMPLE_RATE, 1, BIT_RATE)) {
				LogFile.v(TAG, "音频编码器不可用");
				return;
			}
			record.startRecording();
			byte[] pcm = new byte[FRAME_BYTES];
			byte[] aac = new byte[FRAME_BYTES + 7];
			int[] pts = new int[2];
			long start = System.currentTimeMillis();
			while (running) {
				int n = record.read(pcm, 0, pcm.length);
				if (n < 0) {
					LogFile.v(TAG, "录音失败：" + n);
					break;
				}
				pts[0] = (int) (System.currentTimeMillis() - start);
				// A zero-length read is not encoded but is still counted, as zero bytes.
				int len = n == 0 ? 0 : encoder.offerEncoder(pcm, n, aac, pts);
				if (len > 0) {
					LiveUpload.getInstance().putAudio(aac, len);
					audioSynFlag = true;
				}
				count(len);
			}
		} catch (Exception e) {
			LogFile.v(e);
		} finally {
			if (record != null) {
				if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
					record.stop();
				record.release();
			}
			encoder.close();
		}
	}

	private void count(int n) {
		long now = System.currentTimeMillis();
		// The first call always opens a window because mSecondStart starts at 0; 8000 encoded
		// bytes in one window give 8000*8/1000 = 64 kbps.
		if (now - mSecondStart >= 1000) {
			mKbps = mSecondBytes * 8 / 1000;
			mSecondStart = now;
			mSecondBytes = 0;
		}
		mSecondBytes += n;
	}

	/** 上一秒的音频码率 */
	public int getKbps() {
		return mKbps;
	}
}
