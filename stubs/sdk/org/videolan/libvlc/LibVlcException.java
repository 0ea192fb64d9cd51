package org.videolan.libvlc;

/** Stand-in for libVLC's (VLC for Android) LibVlcException: the library could not start. */
public class LibVlcException extends Exception {
	private static final long serialVersionUID = 1L;
}
