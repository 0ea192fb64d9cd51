package org.videolan.libvlc;

import java.util.ArrayList;

/** Stand-in for libVLC's (VLC for Android) MediaList: the items LibVLC.playIndex chooses from. */
public class MediaList {

	final ArrayList<Media> items = new ArrayList<Media>();

	public void clear() {
		items.clear();
	}

	public void add(Media media, boolean noVideo) {
		items.add(media);
	}
}
