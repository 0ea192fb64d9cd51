/*
 * Callbacks a page implements so its host activity can forward stop, resume and pause.
 */
package tv.drarazo.SXOnLine.Interface;

/** 页面跟随所在窗口的生命周期 */
public interface ActivityEvent {
	void onStop();

	void onResume();

	void onPause();
}
