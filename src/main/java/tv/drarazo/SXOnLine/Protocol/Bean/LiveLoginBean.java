package tv.drarazo.SXOnLine.Protocol.Bean;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

import android.util.Xml;
import tv.drarazo.SXOnLine.Lib.LogFile;
import tv.drarazo.SXOnLine.Util.Xml.BaseBean;

/** 直播登录的结果：会话 */
public class LiveLoginBean extends BaseBean {

	String sessionKey = "";

	@Override
	public boolean resolveRst(String rst) {
		parseResultInfo(rst);
		if (mSuc) {
			try {
				XmlPullParser xmlparser = Xml.newPullParser();
				xmlparser.setInput(new StringReader(rst));
				String preTag = "";
				for (int evtType = xmlparser.getEventType(); evtType != XmlPullParser.END_DOCUMENT; evtType = xmlparser.next()) {
					if (evtType == XmlPullParser.START_TAG) {
						preTag = xmlparser.getName();
					} else if (evtType == XmlPullParser.TEXT) {
						if (preTag.equals("SessionKey"))
							sessionKey = xmlparser.getText().trim();
						preTag = "";
					}
				}
			} catch (Exception e) {
				LogFile.v(e);
				mSuc = false;
				desc = "数据解析失败：" + e.toString();
			}
		}
		return mSuc;
	}

	public String getSessionKey() {
		return sessionKey;
	}
}
