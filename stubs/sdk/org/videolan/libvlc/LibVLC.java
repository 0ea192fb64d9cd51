package org.videolan.libvlc;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.view.Surface;

/**
 * Stand-in for libVLC's (VLC for Android) LibVLC, the native player. playIndex opens the item's location and
 * reads the stream without decoding it, reporting through EventHandler what the player would: opening, playing
 * once data arrives, the end when the stream ends, an error when it cannot be opened. It renders nothing: the
 * settings are kept and the surface is held but never drawn on.
 */
public class LibVLC {

	public static final int HW_ACCELERATION_FULL = 2;
	public static final int AOUT_OPENSLES = 2;

	private static LibVLC instance;

	private final MediaList mediaList = new MediaList();
	private Playback playback;
	int hardwareAcceleration, networkCaching, aout;
	boolean videoPlayerActivityCreated, timeStretching, verboseMode;
	String subtitlesEncoding, chroma;
	Surface surface;
	IVideoPlayer videoPlayer;

	public static synchronized LibVLC getInstance() throws LibVlcException {
		if (instance == null)
			instance = new LibVLC();
		return instance;
	}

	/** Restarts the player with its settings: what plays stops. */
	public static synchronized void restart(Context context) {
		if (instance != null)
			instance.stop();
	}

	/** Locations with a scheme stay as they are; a path becomes a file URI. */
	public static String PathToURI(String path) {
		return path.contains("://") ? path : "file://" + path;
	}

	public MediaList getMediaList() {
		return mediaList;
	}

	public synchronized void playIndex(int position) {
		stop();
		playback = new Playback(mediaList.items.get(position).location);
		new Thread(playback, "libvlc-standin").start();
	}

	public synchronized void stop() {
		if (playback != null)
			playback.stop();
		playback = null;
	}

	public void attachSurface(Surface surface, IVideoPlayer player) {
		this.surface = surface;
		this.videoPlayer = player;
	}

	public void detachSurface() {
		surface = null;
		videoPlayer = null;
	}

	public void clearBuffer() {
		// nothing is decoded, so no picture is buffered
	}

	public void setHardwareAcceleration(int mode) {
		hardwareAcceleration = mode;
	}

	public void eventVideoPlayerActivityCreated(boolean created) {
		videoPlayerActivityCreated = created;
	}

	public void setSubtitlesEncoding(String encoding) {
		subtitlesEncoding = encoding;
	}

	public void setNetworkCaching(int ms) {
		networkCaching = ms;
	}

	public void setAout(int aout) {
		this.aout = aout;
	}

	public void setTimeStretching(boolean on) {
		timeStretching = on;
	}

	public void setChroma(String chroma) {
		this.chroma = chroma;
	}

	public void setVerboseMode(boolean on) {
		verboseMode = on;
	}

	/** One play of a location; once stopped it reports nothing more. */
	static class Playback implements Runnable {
		final String location;
		volatile boolean stopped;
		volatile HttpURLConnection connection;

		Playback(String location) {
			this.location = location;
		}

		public void run() {
			event(EventHandler.MediaPlayerOpening);
			boolean arrived = false;
			try {
				connection = (HttpURLConnection) new URL(location).openConnection();
				InputStream in = connection.getInputStream();
				byte[] buf = new byte[8192];
				while (!stopped && in.read(buf) > 0) {
					if (!arrived)
						event(EventHandler.MediaPlayerPlaying);
					arrived = true;
				}
				event(EventHandler.MediaPlayerEndReached);
			} catch (IOException e) {
				event(EventHandler.MediaPlayerEncounteredError);
			}
		}

		void event(int event) {
			if (!stopped)
				EventHandler.getInstance().callback(event);
		}

		void stop() {
			stopped = true;
			HttpURLConnection c = connection;
			if (c != null)
				c.disconnect();
		}
	}
}
