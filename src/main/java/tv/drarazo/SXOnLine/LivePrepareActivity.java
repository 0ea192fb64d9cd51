/*
 * Shows the details of a live broadcast that has not started yet. onCreate takes a LivePrepareInfo
 * serialized under the "PrepareInfo" extra and copies its title, user name, start time and
 * description into four text views.
 */
package tv.drarazo.SXOnLine;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import tv.drarazo.SXOnLine.Entity.LivePrepareInfo;

public class LivePrepareActivity extends Activity {

	LivePrepareInfo livePrepareInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_liveprepare);

		// getSerializableExtra returns null when the extra is absent, and the views then keep the
		// text from the layout.
		livePrepareInfo = (LivePrepareInfo) getIntent().getSerializableExtra(
				"PrepareInfo");

		TextView liveprepare_title = (TextView) findViewById(R.id.liveprepare_title);
		TextView liveprepare_username = (TextView) findViewById(R.id.liveprepare_username);
		TextView liveprepare_time = (TextView) findViewById(R.id.liveprepare_time);
		TextView liveprepare_desc = (TextView) findViewById(R.id.liveprepare_desc);

		if (livePrepareInfo != null) {
			liveprepare_title.setText(livePrepareInfo.getLiveTitle());
			liveprepare_username.setText(livePrepareInfo.getUserName());
			liveprepare_time.setText(livePrepareInfo.getStartTime());
			liveprepare_desc.setText(livePrepareInfo.getLiveDescribe());
		}
	}
}
