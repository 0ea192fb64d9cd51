package tv.drarazo.SXOnLine.Protocol.Bean;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

import android.util.Xml;
import tv.drarazo.SXOnLine.Lib.LogFile;
import tv.drarazo.SXOnLine.Util.Xml.BaseBean;

/** 创建直播频道的结果：频道号，推流的地址和端口 */
public class LiveCreateChannelBean extends BaseBean {

	int channelId = 0;
	String ipAddress = "";
	int port = 0;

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
						String text = xmlparser.getText().trim();
						if (preTag.equals("ChannelId"))
							channelId = Integer.parseInt(text);
						else if (preTag.equals("IpAddress"))
							ipAddress = text;
						else if (preTag.equals("Port"))
							port = Integer.parseInt(text);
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

	public int getChannelId() {
		return channelId;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public int getPort() {
		return port;
	}
}
