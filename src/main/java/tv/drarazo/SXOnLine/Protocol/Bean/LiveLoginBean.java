/*
 * Parses a Login reply: on success the SessionKey from readValues replaces the empty default when
 * present.
 */
package tv.drarazo.SXOnLine.Protocol.Bean;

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
				String key = readValues(rst).get("SessionKey");
				if (key != null)
					sessionKey = key;
			} catch (Exception e) {
				LogFile.v(e);
				// A parse error turns success into failure, with the error as description.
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
