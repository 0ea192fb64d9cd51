/*
 * A callback a page implements so its host activity can forward the onActivityResult arguments.
 */
package tv.drarazo.SXOnLine.Interface;

import android.content.Intent;

/** 页面接收所在窗口的返回结果 */
public interface ActivityResultEvent {
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
