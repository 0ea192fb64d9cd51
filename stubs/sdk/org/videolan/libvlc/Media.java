package org.videolan.libvlc;

/** Stand-in for libVLC's (VLC for Android) Media: one item to play, by its location (URI). */
public class Media {

	final String location;

	public Media(LibVLC libVLC, String location) {
		this.location = location;
	}
}
