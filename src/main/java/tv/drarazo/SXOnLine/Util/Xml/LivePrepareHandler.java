/*
 * Parses the live preview listing into LivePrepareInfo objects, one per DataInfo, kept in document
 * order. preTag holds the last opened tag name, and the next text event sets liveId, liveTitle,
 * UserName, StartTime or LiveDescribe on the current object. Every value, liveId included, is
 * stored as raw text. Any exception is printed and gives null.
 */
package tv.drarazo.SXOnLine.Util.Xml;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import tv.drarazo.SXOnLine.Entity.LivePrepareInfo;

/**解析直播预告
 * 
 * 
 */
public class LivePrepareHandler {
	
	public static ArrayList<LivePrepareInfo> GetLivePrepareInfoForXml(String inString){
		try {
			XmlPullParser xmlparser = Xml.newPullParser();
			xmlparser.setInput(new StringReader(inString));
			int evtType = xmlparser.getEventType();			
			LivePrepareInfo livePrepareInfo = null;
			ArrayList<LivePrepareInfo> livePrepareInfos = new ArrayList<LivePrepareInfo>();			
			String preTag = "";
			while (evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {
					case XmlPullParser.START_TAG: {
						String tag = xmlparser.getName();
						preTag = tag;
						// Tag names are matched case-sensitively: liveId and liveTitle begin
						// lower-case, the other three upper-case.
						if(tag.equals("DataInfo")) {
							livePrepareInfo = new LivePrepareInfo();	
						}
					}
					break;
					case XmlPullParser.END_TAG: {
						String tag = xmlparser.getName();
						if (tag.equals("DataInfo")){							
							// A DataInfo with no child tags is still added, as an object on which
							// no setter has been called.
							livePrepareInfos.add(livePrepareInfo);
						}
					}
					break;
					case XmlPullParser.TEXT: {
						String tag = preTag;					
						if (tag.equals("liveId")) {
							livePrepareInfo.setLiveId(xmlparser.getText());
							preTag = "";
						}else if (tag.equals("liveTitle")) {
							livePrepareInfo.setLiveTitle(xmlparser.getText());
							preTag = "";
						}else if (tag.equals("UserName")) {
							livePrepareInfo.setUserName(xmlparser.getText());
							preTag = "";
						}else if (tag.equals("StartTime")) {
							livePrepareInfo.setStartTime(xmlparser.getText());
							preTag = "";
						}else if (tag.equals("LiveDescribe")) {
							livePrepareInfo.setLiveDescribe(xmlparser.getText());
							preTag = "";
						}						
					}
					break;
				}
				evtType = xmlparser.next();
			}
			return livePrepareInfos;
		 }catch (Exception e){e.printStackTrace();}
		return null;
	}
}
