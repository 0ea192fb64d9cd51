/*
 * Encodes camera preview frames to H.264. Each NV21 frame is sampled down to the encoder size,
 * turned 90 degrees when that size is portrait, and written into mFrame as NV12. The frame is then
 * fed to a MediaCodec encoder, and every output packet ready at that moment goes to LiveUpload as
 * video. The encoder is null if setup failed, and then frames are ignored; Close releases it.
 */
package tv.drarazo.SXOnLine.NewPowerLive;

import java.nio.ByteBuffer;

import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import tv.drarazo.SXOnLine.Lib.GlobalData;
import tv.drarazo.SXOnLine.Lib.LogFile;

/**
 * 摄像头预览帧的编码：NV21 预览帧按编码尺寸缩放(竖屏时旋转)成 NV12，交给平台的 H.264 编码器，
 * 编出的包交给 LiveUpload。
 */
public class CameraPreview implements Camera.PreviewCallback {
	private static final String TAG = "SXOnLine.CameraPreview";
	private static final String MIME = "video/avc";

	/** 后置摄像头；竖屏时前置摄像头的帧反方向旋转 */
	public static boolean isBackCamera = true;
	/** 已送出视频 */
	public static boolean videoSynFlag = false;

	private final int mWidth, mHeight;
	private Camera mCamera = null;
	private int mPreviewWidth, mPreviewHeight;
	private MediaCodec mEncoder = null;
	private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
	private final byte[] mFrame;
	private byte[] mPacket = new byte[0];
	private final long mStartNanos = System.nanoTime();
	private long mSecondStart = 0;
	private int mSecondFrames = 0, mSecondBytes = 0;
	private volatile int mFps = 0, mKbps = 0;

	public CameraPreview(int width, int height, Camera camera) {
		mWidth = width;
		mHeight = height;
		mFrame = new byte[width * height * 3 / 2];
		setCamera(camera);
		int fps = GlobalData.getConfig().getVideoFps();
		MediaFormat format = MediaFormat.createVideoFormat(MIME, width, height);
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
		// Bit rate is width*height*fps/8 bits per second; 640x360 at 15 fps gives 432000.
		format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * fps / 8);
		format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2);
		try {
			mEncoder = MediaCodec.createEncoderByType(MIME);
			mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			mEncoder.start();
		} catch (Exception e) {
			LogFile.v(TAG, "视频编码器初始化失败：" + e.getMessage());
			mEncoder = null;
		}
	}

	/** 切换摄像头后帧来自另一个摄像头，重新取预览尺寸 */
	private void setCamera(Camera camera) {
		mCamera = camera;
		Camera.Size size = camera.getParameters().getPreviewSize();
		mPreviewWidth = size.width;
		mPreviewHeight = size.height;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (mEncoder == null || data == null)
			return;
		if (camera != mCamera)
			setCamera(camera);
		// Frames shorter than a full NV21 preview frame (width*height*3/2 bytes) are dropped,
		// since the conversion reads that far.
		if (data.length < mPreviewWidth * mPreviewHeight * 3 / 2)
			return;
		toEncodeFrame(data);
		try {
			// A timeout of 0 never blocks: with no free input buffer this frame is skipped, but
			// pending output is still drained.
			int in = mEncoder.dequeueInputBuffer(0);
			if (in >= 0) {
				ByteBuffer buffer = mEncoder.getInputBuffers()[in];
				buffer.clear();
				buffer.put(mFrame);
				mEncoder.queueInputBuffer(in, 0, mFrame.length, (System.nanoTime() - mStartNanos) / 1000, 0);
			}
			for (int out; (out = mEncoder.dequeueOutputBuffer(mBufferInfo, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER;) {
				if (out < 0)
					continue; // 格式或缓冲区变化
				ByteBuffer buffer = mEncoder.getOutputBuffers()[out];
				// mPacket only grows and is reused; LiveUpload.put copies the bytes into its own
				// packet before the next reuse.
				if (mPacket.length < mBufferInfo.size)
					mPacket = new byte[mBufferInfo.size];
				buffer.position(mBufferInfo.offset);
				buffer.get(mPacket, 0, mBufferInfo.size);
				mEncoder.releaseOutputBuffer(out, false);
				LiveUpload.getInstance().putVideo(mPacket, mBufferInfo.size);
				videoSynFlag = true;
				mSecondBytes += mBufferInfo.size;
			}
		} catch (Exception e) {
			LogFile.v(TAG, "视频编码失败：" + e.getMessage());
		}
		count();
	}

	/** 源帧中与编码帧(x,y)对应的亮度位置 */
	private int sourceIndex(int x, int y) {
		// Landscape is plain scaling: preview 1280x720 to encoder 640x360 maps (10,5) to row 10,
		// column 20.
		if (mWidth >= mHeight)
			return (y * mPreviewHeight / mHeight) * mPreviewWidth + x * mPreviewWidth / mWidth;
		// 竖屏：编码帧的 x 对应预览的行，y 对应预览的列
		int px = y * mPreviewWidth / mHeight;
		int py = x * mPreviewHeight / mWidth;
		// With preview 1280x720 and encoder 360x640, px = 2y and py = 2x, so (0,0) reads row 719,
		// column 0 for the back camera and row 0, column 1279 for the front one.
		return isBackCamera ? (mPreviewHeight - 1 - py) * mPreviewWidth + px
				: py * mPreviewWidth + (mPreviewWidth - 1 - px);
	}

	/** NV21(VU 交错) 预览帧转成编码尺寸的 NV12(UV 交错) */
	private void toEncodeFrame(byte[] nv21) {
		int frameSize = mWidth * mHeight, previewSize = mPreviewWidth * mPreviewHeight;
		for (int y = 0; y < mHeight; y++)
			for (int x = 0; x < mWidth; x++)
				mFrame[y * mWidth + x] = nv21[sourceIndex(x, y)];
		for (int y = 0; y < mHeight / 2; y++)
			for (int x = 0; x < mWidth / 2; x++) {
				int src = sourceIndex(x * 2, y * 2);
				// The VU plane has half the rows: the source pixel's row halved picks the VU row,
				// and its column rounded down to even picks the V byte, with U right after it.
				int vu = previewSize + (src / mPreviewWidth / 2) * mPreviewWidth + (src % mPreviewWidth & ~1);
				int uv = frameSize + y * mWidth + x * 2;
				// NV12 wants U before V, so the pair is swapped.
				mFrame[uv] = nv21[vu + 1];
				mFrame[uv + 1] = nv21[vu];
			}
	}

	private void count() {
		long now = System.currentTimeMillis();
		if (now - mSecondStart >= 1000) {
			mFps = mSecondFrames;
			mKbps = mSecondBytes * 8 / 1000;
			mSecondStart = now;
			mSecondFrames = 0;
			mSecondBytes = 0;
		}
		// Counts every frame that passed the size check, whether or not it got an input buffer.
		mSecondFrames++;
	}

	/** 上一秒编码的帧数 */
	public int getFps() {
		return mFps;
	}

	/** 上一秒的视频码率 */
	public int getKbps() {
		return mKbps;
	}

	public void Close() {
		if (mEncoder != null) {
			try {
				mEncoder.stop();
				mEncoder.release();
			} catch (Exception e) {
				LogFile.v(TAG, "视频编码器关闭失败：" + e.getMessage());
			}
			mEncoder = null;
		}
	}
}
