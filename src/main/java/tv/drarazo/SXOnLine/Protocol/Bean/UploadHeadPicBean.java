/*
 * Checks the reply's result code, then walks the XML for HeadPicUrl; each URL found is trimmed,
 * stored, and saved into the current user through GlobalData.
 */
package tv.drarazo.SXOnLine.Protocol.Bean;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

import android.util.Xml;
import tv.drarazo.SXOnLine.Lib.GlobalData;
import tv.drarazo.SXOnLine.Lib.LogFile;

/** 上传头像的结果；成功时 HeadPicUrl 为新头像地址，写入当前用户 */
public class UploadHeadPicBean extends BaseBean {

	String headPicUrl = "";

	@Override
	public boolean resolveRst(String rst) {
		parseResultInfo(rst);
		if (!isSuc())
			return false;
		try {
			XmlPullParser xmlparser = Xml.newPullParser();
			xmlparser.setInput(new StringReader(rst));
			String preTag = "";
			for (int evtType = xmlparser.getEventType(); evtType != XmlPullParser.END_DOCUMENT; evtType = xmlparser.next()) {
				if (evtType == XmlPullParser.START_TAG)
					preTag = xmlparser.getName();
				else if (evtType == XmlPullParser.TEXT && preTag.equals("HeadPicUrl")) {
					headPicUrl = xmlparser.getText().trim();
					GlobalData.getUserInfo().setHeadUrl(headPicUrl);
					GlobalData.getUserInfo().save();
					// Clearing the tag keeps later text nodes, such as whitespace after the
					// element, from overwriting the URL.
					preTag = "";
				}
			}
		} catch (Exception e) {
			LogFile.v(e);
		}
		// Returns true once the result code succeeded, even when the XML walk failed.
		return true;
	}

	@Override
	public String toString() {
		return "UploadHeadPicBean[" + rstCode + "," + desc + "," + headPicUrl + "]";
	}
}
