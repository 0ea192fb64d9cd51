/*
 * Reads the live play address reply and returns the first DataInfo element as a LivePlayInfo. It
 * walks events the same way the channel list does: preTag holds the last opened tag, the following
 * text fills the matching field, and the DataInfo close collects the object. Every field is kept
 * as a string, so no number parsing happens here.
 */
package tv.drarazo.SXOnLine.Util.Xml;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import tv.drarazo.SXOnLine.Entity.LivePlayInfo;

/**解析直播播放地址
 * 
 * 
 */
public class LivePlayHandler {

	public static LivePlayInfo GetLivePlayInfoForXml(String inString){
		try {
			XmlPullParser xmlparser = Xml.newPullParser();
			xmlparser.setInput(new StringReader(inString));
			int evtType = xmlparser.getEventType();			
			LivePlayInfo livePlayInfo = null;
			// Every DataInfo element is collected, but only index 0 is returned.
			ArrayList<LivePlayInfo> livePlayInfos = new ArrayList<LivePlayInfo>();			
			String preTag = "";
			while (evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {
					case XmlPullParser.START_TAG: {
						String tag = xmlparser.getName();
						preTag = tag;
						if(tag.equals("DataInfo")) {
							livePlayInfo = new LivePlayInfo();	
						}
					}
					break;
					case XmlPullParser.END_TAG: {
						String tag = xmlparser.getName();
						if (tag.equals("DataInfo")){							
							livePlayInfos.add(livePlayInfo);
						}
					}
					break;
					case XmlPullParser.TEXT: {
						String tag = preTag;					
						if (tag.equals("PlayUrl")) {
							livePlayInfo.setPlayUrl(xmlparser.getText());
							preTag = "";
						}
						else if (tag.equals("ProviderPic")) {
							livePlayInfo.setProviderPic(xmlparser.getText());
							preTag = "";
						}else if (tag.equals("ProviderName")) {
							livePlayInfo.setProviderName(xmlparser.getText());
							preTag = "";
						}else if (tag.equals("ProviderPos")) {
							livePlayInfo.setProviderPos(xmlparser.getText());
							preTag = "";
						}else if (tag.equals("ViewerCount")) {
							livePlayInfo.setViewerCount(xmlparser.getText());
							preTag = "";
						}else if (tag.equals("ChannelName")) {
							livePlayInfo.setChannelName(xmlparser.getText());
							preTag = "";
						}
					}
					break;
				}
				evtType = xmlparser.next();
			}
			// With no DataInfo this get throws IndexOutOfBoundsException, which the catch turns
			// into a null result, just as for a malformed document.
			return livePlayInfos.get(0);
		 }catch (Exception e){e.printStackTrace();}
		return null;
	}
}
