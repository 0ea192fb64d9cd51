package org.videolan.libvlc;

import java.util.ArrayList;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Stand-in for libVLC's (VLC for Android) EventHandler: sends each player event to the handlers added, as a
 * message whose data holds the event under "event".
 */
public class EventHandler {

	public static final int MediaPlayerOpening = 0x102;
	public static final int MediaPlayerBuffering = 0x103;
	public static final int MediaPlayerPlaying = 0x104;
	public static final int MediaPlayerPaused = 0x105;
	public static final int MediaPlayerStopped = 0x106;
	public static final int MediaPlayerEndReached = 0x109;
	public static final int MediaPlayerEncounteredError = 0x10a;

	private static final EventHandler instance = new EventHandler();
	private final ArrayList<Handler> handlers = new ArrayList<Handler>();

	public static EventHandler getInstance() {
		return instance;
	}

	public synchronized void addHandler(Handler handler) {
		if (!handlers.contains(handler))
			handlers.add(handler);
	}

	public synchronized void removeHandler(Handler handler) {
		handlers.remove(handler);
	}

	synchronized void callback(int event) {
		for (Handler h : handlers) {
			Bundle b = new Bundle();
			b.putInt("event", event);
			Message msg = Message.obtain(h);
			msg.setData(b);
			h.sendMessage(msg);
		}
	}
}
