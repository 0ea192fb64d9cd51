/*
 * Draws a translucent black layer over the whole view with a fully transparent circle in its
 * centre. The layer is rebuilt on every draw pass in an offscreen bitmap, which is then copied
 * onto the view's canvas.
 */
package tv.drarazo.SXOnLine.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

// 自定义View
public class DrawCircleView extends View {
	
	private final String TAG = "DrawCircleView";
	
	public DrawCircleView(Context context) {
		this(context, null);
	}
	
	public DrawCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Only the shorter side matters here: the swap leaves it in screenW, which sizes the
		// radius so the circle fits in either orientation.
		int screenW = this.getWidth(), screenH = this.getHeight();
		// 交换宽高
		if (screenW > screenH) {
			int tmpSW = screenW;
			screenW = screenH;
			screenH = tmpSW;
		}
		Log.v(TAG, TAG + String.format("-screenW:%s, screenH:%s",
				screenW, screenH));
		Paint paint = new Paint();
		// With alpha 0 and the DST_IN mode set below, the circle multiplies the bitmap's alpha by
		// zero wherever it lands, so it erases the dark layer instead of painting on it.
		paint.setAlpha(0);
		// 设置画笔风格
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		// 去锯齿
		paint.setAntiAlias(true);
		// 设置显示图片的模式
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		// 新建一个Bitmap
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas tempcCanvas = new Canvas(bitmap);
		tempcCanvas.drawColor(Color.parseColor("#88000000"));
		// For a 300x600 view: cx 150, cy 300, radius 100; for a 600x300 one: cx 300, cy 150.
		float cx = getWidth() / 2.0f, cy = getHeight() / 2.0f, radius = screenW / 3.0f;
		Log.v(TAG, TAG + String.format("-cx:%f, cy:%f, radius:%f",
				cx, cy, radius));
		// 绘制圆形
		tempcCanvas.drawCircle(cx, cy, radius, paint);
		// 将bitmap绘制到当前view中去
		canvas.drawBitmap(bitmap, 0, 0, null);
		// 释放bitmap
		bitmap.recycle();
	}
	
}
