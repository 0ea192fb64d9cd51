/*
 * Launches one launcher activity, chosen by the activity system property with MainActivity as the
 * default, against the backend. It lets the main looper run for three seconds so network answers
 * land. It then prints the visible texts and renders the window, with any dialog still showing
 * drawn over it, into target/start.png. Native graphics mode is what lets draw() paint real pixels
 * into the bitmap.
 */
package tv.drarazo.SXOnLine;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import tv.drarazo.backend.BackendServer;

/**
 * The start (README): the host's part. Starts the backend replacement, launches a launcher activity
 * (-Dactivity=MainActivity_New for the new shell), lets the network answers in, prints the screen's
 * texts (and those of a dialog shown over it) and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		BackendServer.startOnce();
		String name = System.getProperty("activity", "MainActivity");
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName("tv.drarazo.SXOnLine." + name);
		Activity activity = Robolectric.buildActivity(cls).setup().get();
		// The window is a fixed three seconds, idling every 50 ms whatever arrives, so answers
		// that come later are not shown.
		for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end;) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		View root = activity.getWindow().getDecorView();
		print(root);
		// createBitmap rejects a zero width or height, which a root that was never laid out would
		// give, so one pixel is the floor.
		int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		// dialogs the app shows over the screen (the version check's), centred as a phone shows them
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Only dialogs still showing are printed and drawn.
			if (!d.isShowing())
				continue;
			View top = d.getWindow().getDecorView();
			print(top);
			canvas.save();
			// Centres the dialog on each axis; for example, a 480-pixel screen and a 400-pixel
			// dialog give an offset of 40. Save and restore keep one dialog's offset from adding
			// to the next.
			canvas.translate((w - top.getWidth()) / 2f, (h - top.getHeight()) / 2f);
			top.draw(canvas);
			canvas.restore();
		}
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen written to target/start.png");
	}

	static void print(View v) {
		// A view that is not visible hides its whole subtree, so the walk stops there.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
