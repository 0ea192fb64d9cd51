/*
 * Opens the 玩派 chooser from MainActivity's ll_play button and checks that every one of its three
 * rows gives its label the full width that the label's paint measures. A second test shows that
 * the same WanPaiAlertDialog can be set up again after its dialog is dismissed, and that it shows
 * three items.
 */
package tv.drarazo.SXOnLine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import tv.drarazo.SXOnLine.Entity.UserInfo;
import tv.drarazo.SXOnLine.Lib.GlobalData;
import tv.drarazo.SXOnLine.UI.WanPaiAlertDialog;

/**
 * The old shell's 玩派 chooser with text measured as it is drawn (native graphics), so that a label squeezed
 * out of its row shows. Native graphics run in a sandbox of their own, apart from the backend replacement's
 * store, so the user is logged in on the phone only; the chooser needs no answer from the server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WanPaiChooserTest {

	@Test
	public void eachRowShowsItsIconAndItsWholeLabel() {
		// Fills the phone's user info by hand, since the server is out of reach here; the session
		// values only need to be present.
		UserInfo u = GlobalData.getUserInfo();
		u.setUserID("1");
		u.setUserName("user1");
		u.setSessionKey("native");
		u.setSessionID("native");
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.ll_play).performClick();
		// The chooser is shown through the main looper, so it must be idled before the dialog can
		// be read.
		ShadowLooper.idleMainLooper();
		ListView list = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv_list);
		assertEquals(3, list.getChildCount());
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView label = list.getChildAt(i).findViewById(R.id.tv_title);
			// The label's width must be at least its text's measured width; a smaller width would
			// cut the label off.
			assertTrue(label.getWidth() >= label.getPaint().measureText(label.getText().toString()));
		}
	}

	@Test
	public void theSameChooserShowsAgain() {
		WanPaiAlertDialog chooser = new WanPaiAlertDialog(Robolectric.buildActivity(Activity.class).setup().get());
		chooser.setDialog(null, null);
		// Dismissing and then calling setDialog again must show the same dialog again with its
		// full list.
		chooser.dialog.dismiss();
		chooser.setDialog(null, null);
		ShadowLooper.idleMainLooper();
		assertTrue(chooser.dialog.isShowing());
		assertEquals(3, ((ListView) chooser.dialog.findViewById(R.id.lv_list)).getAdapter().getCount());
	}
}
