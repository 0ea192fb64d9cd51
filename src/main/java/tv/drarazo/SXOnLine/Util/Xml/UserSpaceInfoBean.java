/*
 * Parses a server XML reply about the user's space and writes its values into the UserInfo
 * obtained from GlobalData, then persists it with save. Like the other result beans, it first lets
 * parseResultInfo read the result header and stops if that reports failure. It then scans the text
 * with a pull parser, pairing each start tag with the text event that follows it. Counts and grade
 * are passed through as strings. Parsing errors set rstCode to -1000, clear mSuc and fill desc.
 */
package tv.drarazo.SXOnLine.Util.Xml;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tv.drarazo.SXOnLine.Entity.UserInfo;
import tv.drarazo.SXOnLine.Lib.GlobalData;
import tv.drarazo.SXOnLine.Lib.LogFile;

public class UserSpaceInfoBean extends BaseBean{

	/**
	 * These fields keep the last parsed values; SpaceName is kept only here, while the others are
	 * also copied into the user record.
	 */
	String spaceName="";
	String headPicUrl="";
	String uploadHeadUrl="";
	String phoneNo="";
	String address="";
	String headPicResizeUrl="";
	String userInfoEditUrl="";


	@Override
	public boolean resolveRst(String rst) {
		parseResultInfo(rst);
		if(!this.isSuc())
			return false;
		String xmlstr = rst;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlparser = factory.newPullParser();
			int evtType = xmlparser.getEventType();
			xmlparser.setInput(new StringReader(xmlstr));
			String preTag = "";
			// Values go into whatever object GlobalData.getUserInfo returns, one setter call per
			// matched tag.
			UserInfo ui = GlobalData.getUserInfo();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {
				case XmlPullParser.START_TAG:
					String tag = xmlparser.getName();
					preTag = tag;
					break;
				// Only the first text event after a known tag is used, and preTag is cleared so
				// whitespace between elements is ignored.
				case XmlPullParser.TEXT:
					if (preTag.equals("SpaceName")) {
						spaceName=xmlparser.getText();
						preTag = "";
					} else if (preTag.equals("HeadPicUrl")) {
						headPicUrl = xmlparser.getText().trim();
						ui.setHeadUrl(headPicUrl);
						preTag = "";
					} else if (preTag.equals("UploadHeadUrl")) {
						uploadHeadUrl = xmlparser.getText().trim();
						ui.setUploadHeadUrl(uploadHeadUrl);;
						preTag = "";
					} else if (preTag.equals("UserInfoEditUrl")) {
						userInfoEditUrl = xmlparser.getText().trim();
						ui.setUploadUserDetailUrl(userInfoEditUrl);
						preTag = "";
					} else if (preTag.equals("HeadPicResizeUrl")) {
						headPicResizeUrl = xmlparser.getText().trim();
						ui.setHeadPicResizeUrl(headPicResizeUrl);
						preTag = "";
					} else if (preTag.equals("PhoneNo")) {
						phoneNo = xmlparser.getText().trim();
						ui.setPhone(phoneNo);
						preTag = "";
					}else if (preTag.equals("Address")) {
						address = xmlparser.getText().trim();
						ui.setAddress(address);
						preTag = "";
					} else if (preTag.equals("RemarkCount")) {
						ui.setRemarkCount(xmlparser.getText().trim());
						preTag = "";
					} else if (preTag.equals("PubClipCount")) {
						ui.setPublishCount(xmlparser.getText().trim());
						preTag = "";
					} else if (preTag.equals("FollowCount")) {
						ui.setAttentionCount(xmlparser.getText().trim());
						preTag = "";
					} else if (preTag.equals("FansCount")) {
						ui.setFansCount(xmlparser.getText().trim());
						preTag = "";
					} else if (preTag.equals("grade")) {
						ui.setGrade(xmlparser.getText().trim());
						preTag = "";
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}

				evtType = xmlparser.next();
			}
			// save runs only after the whole document is read without an exception; the catch
			// block skips it, though setters already called have changed ui.
			ui.save();

			return true;

		} catch (Exception e) {
			LogFile.v(e);
			this.rstCode= -1000;
			this.mSuc =false;
			this.desc ="数据解析失败："+e.toString();
			return false;
		}
}

}
