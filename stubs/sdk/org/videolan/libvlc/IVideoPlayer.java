package org.videolan.libvlc;

/** Stand-in for libVLC's (VLC for Android) IVideoPlayer: the player's surface owner. */
public interface IVideoPlayer {
	void setSurfaceSize(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den);
}
