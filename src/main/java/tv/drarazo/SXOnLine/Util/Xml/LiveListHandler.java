/*
 * Turns a live-channel XML list into LiveInfo objects, one per DataInfo element, in document
 * order. A START_TAG records its name in preTag, the next TEXT event fills the matching field, and
 * the DataInfo END_TAG appends the object. Any exception, such as a non-numeric count, is printed
 * and yields null rather than a partial list.
 */
package tv.drarazo.SXOnLine.Util.Xml;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import tv.drarazo.SXOnLine.Entity.LiveInfo;

/**解析直播频道信息
 * 
 * 
 */
public class LiveListHandler {

	public static ArrayList<LiveInfo> GetLiveListForXml(String inString){
		try {
			XmlPullParser xmlparser = Xml.newPullParser();
			xmlparser.setInput(new StringReader(inString));
			int evtType = xmlparser.getEventType();			
			// Stays null until the first DataInfo opens, so a field tag that comes before it
			// throws and the method returns null.
			LiveInfo liveInfo = null;
			ArrayList<LiveInfo> liveInfoList = new ArrayList<LiveInfo>();			
			// Cleared after each value so that the whitespace following the element is not read
			// again as that field.
			String preTag = "";
			while (evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {
					case XmlPullParser.START_TAG: {
						String tag = xmlparser.getName();
						preTag = tag;
						if(tag.equals("DataInfo")) {
							liveInfo = new LiveInfo();	
						}
					}
					break;
					case XmlPullParser.END_TAG: {
						String tag = xmlparser.getName();
						if (tag.equals("DataInfo")){							
							liveInfoList.add(liveInfo);
						}
					}
					break;
					case XmlPullParser.TEXT: {
						String tag = preTag;					
						if (tag.equals("liveId")) {
							// liveId, the three counts and userId all go through Integer.parseInt,
							// so text with spaces or letters fails the whole parse. An empty
							// element such as <liveId/> gives no TEXT event, so the next
							// whitespace text is parsed in its place.
							liveInfo.setLiveId(Integer.parseInt(xmlparser.getText()));
							preTag = "";
						}else if (tag.equals("liveTitle")) {
							liveInfo.setLiveTitle(xmlparser.getText());
							preTag = "";
						}else if (tag.equals("liveFavoriteCount")) {
							liveInfo.setLiveFavoriteCount(Integer.parseInt(xmlparser.getText()));
							preTag = "";
						}else if (tag.equals("liveRemarkCount")) {
							liveInfo.setLiveRemarkCount(Integer.parseInt(xmlparser.getText()));
							preTag = "";
						}else if (tag.equals("liveTotalClicks")) {
							liveInfo.setLiveTotalClicks(Integer.parseInt(xmlparser.getText()));
							preTag = "";
						}else if (tag.equals("liveUpdateTime")) {
							liveInfo.setLiveUpdateTime(xmlparser.getText());
							preTag = "";
						}else if (tag.equals("livePicUrl")) {
							liveInfo.setLivePicUrl(xmlparser.getText());
							preTag = "";
						}else if (tag.equals("userName")) {
							liveInfo.setUserName(xmlparser.getText());
							preTag = "";
						}else if (tag.equals("userHeadUrl")) {
							liveInfo.setUserHeadUrl(xmlparser.getText());
							preTag = "";
						}else if (tag.equals("userId")) {
							liveInfo.setUserId(Integer.parseInt(xmlparser.getText()));
							preTag = "";
						}
						
					}
					break;
				}
				evtType = xmlparser.next();
			}
			return liveInfoList;
		 }catch (Exception e){e.printStackTrace();}
		return null;
	}
}
