/*
 * Parses a CreateChannel reply: after parseResultInfo reports success, readValues supplies the
 * named fields. Channel id, address and port keep their defaults of 0 or empty when absent.
 */
package tv.drarazo.SXOnLine.Protocol.Bean;

import java.util.Map;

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
				Map<String, String> values = readValues(rst);
				if (values.containsKey("ChannelId"))
					channelId = Integer.parseInt(values.get("ChannelId"));
				if (values.containsKey("IpAddress"))
					ipAddress = values.get("IpAddress");
				if (values.containsKey("Port"))
					port = Integer.parseInt(values.get("Port"));
			} catch (Exception e) {
				LogFile.v(e);
				// A non-numeric ChannelId or Port turns the result into a failure, though any
				// field read before it stays set.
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
