/*
 * Reuses the text clip's detail screen and always shows the product picture.
 */
package tv.drarazo.SXOnLine;

import android.os.Bundle;
import android.view.View;

/**
 * Detail screen for a video clip: the text clip's screen, opened with the int extra "Id", showing the
 * clip's picture, which TextInfoActivity loads for clip type 0.
 */
public class VideoInfoActivity extends TextInfoActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after the inherited setup, whatever clip type it loaded.
		imgProductPic.setVisibility(View.VISIBLE);
	}
}
