package io.vov.vitamio;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

/**
 * Stand-in for Vitamio's io.vov.vitamio.MediaPlayer (a native video player). It opens the data source and
 * reads the stream without decoding it, and reports on the main thread what a player would: caching while it
 * connects, prepared and the video size (the display's, as nothing is decoded) once data arrives, completion
 * when the stream ends or cannot be opened (the app sets no error listener). It renders nothing.
 */
public class MediaPlayer {

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnCachingUpdateListener {
		void onCachingUpdate(MediaPlayer mp, long[] segments);

		void onCachingStart(MediaPlayer mp);

		void onCachingSpeed(MediaPlayer mp, int speed);

		void onCachingNotAvailable(MediaPlayer mp, int info);

		void onCachingComplete(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(MediaPlayer mp, int width, int height);
	}

	private final Context context;
	private final Handler main = new Handler(Looper.getMainLooper());
	private String path;
	private SurfaceHolder display;
	private volatile boolean playing;
	private volatile boolean released;
	private volatile HttpURLConnection connection;
	private OnBufferingUpdateListener bufferingListener;
	private OnCachingUpdateListener cachingListener;
	private OnCompletionListener completionListener;
	private OnPreparedListener preparedListener;
	private OnVideoSizeChangedListener sizeListener;

	public MediaPlayer(Context context) {
		this.context = context;
	}

	public void setDataSource(String path) {
		this.path = path;
	}

	public void setDisplay(SurfaceHolder sh) {
		display = sh;
	}

	/** Opens the source on a thread of its own; the events follow on the main thread. */
	public void prepareAsync() {
		new Thread(this::read, "vitamio-standin").start();
	}

	private void read() {
		post(() -> {
			if (cachingListener != null)
				cachingListener.onCachingStart(this);
		});
		boolean arrived = false;
		try {
			connection = (HttpURLConnection) new URL(path).openConnection();
			InputStream in = connection.getInputStream();
			byte[] buf = new byte[8192];
			while (!released && in.read(buf) > 0) {
				if (!arrived)
					post(this::ready);
				arrived = true;
			}
		} catch (IOException e) {
			// not opened or broken off: the end, as for a player without an error listener
		}
		post(() -> {
			playing = false;
			if (completionListener != null)
				completionListener.onCompletion(this);
		});
	}

	private void ready() {
		if (cachingListener != null)
			cachingListener.onCachingComplete(this);
		if (preparedListener != null)
			preparedListener.onPrepared(this);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		if (sizeListener != null)
			sizeListener.onVideoSizeChanged(this, dm.widthPixels, dm.heightPixels);
		if (bufferingListener != null)
			bufferingListener.onBufferingUpdate(this, 100);
	}

	/** Runs an event on the main thread unless the player has been released by then. */
	private void post(Runnable event) {
		main.post(() -> {
			if (!released)
				event.run();
		});
	}

	public void start() {
		playing = display != null;
	}

	public boolean isPlaying() {
		return playing && !released;
	}

	/** Stops reading and drops the stream. */
	public void release() {
		released = true;
		playing = false;
		HttpURLConnection c = connection;
		if (c != null)
			c.disconnect();
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
		bufferingListener = l;
	}

	public void setOnCachingUpdateListener(OnCachingUpdateListener l) {
		cachingListener = l;
	}

	public void setOnCompletionListener(OnCompletionListener l) {
		completionListener = l;
	}

	public void setOnPreparedListener(OnPreparedListener l) {
		preparedListener = l;
	}

	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
		sizeListener = l;
	}
}
