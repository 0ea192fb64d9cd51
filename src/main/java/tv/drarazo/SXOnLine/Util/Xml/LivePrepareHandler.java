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
	
	/**
	 * Same event loop as the live list, but every field is kept as a string, so no number parsing
	 * can fail. Returns an empty list when there is no DataInfo and null on a parser error.
	 */
	public static ArrayList<LivePrepareInfo> GetLivePrepareInfoForXml(String inString){
		try {
			XmlPullParser xmlparser = Xml.newPullParser();
			xmlparser.setInput(new StringReader(inString));
			int evtType = xmlparser.getEventType();			
			LivePrepareInfo livePlayInfo = null;
			ArrayList<LivePrepareInfo> livePlayInfos = new ArrayList<LivePrepareInfo>();			
			String preTag = "";
			while (evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {
					case XmlPullParser.START_TAG: {
						String tag = xmlparser.getName();
						// preTag is cleared after use so trailing whitespace does not overwrite
						// the field.
						preTag = tag;
						if(tag.equals("DataInfo")) {
							livePlayInfo = new LivePrepareInfo();	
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
						if (tag.equals("liveId")) {
							livePlayInfo.setLiveId(xmlparser.getText());
							preTag = "";
						}else if (tag.equals("liveTitle")) {
							livePlayInfo.setLiveTitle(xmlparser.getText());
							preTag = "";
						}else if (tag.equals("UserName")) {
							livePlayInfo.setUserName(xmlparser.getText());
							preTag = "";
						}else if (tag.equals("StartTime")) {
							livePlayInfo.setStartTime(xmlparser.getText());
							preTag = "";
						}else if (tag.equals("LiveDescribe")) {
							livePlayInfo.setLiveDescribe(xmlparser.getText());
							preTag = "";
						}						
					}
					break;
				}
				evtType = xmlparser.next();
			}
			return livePlayInfos;
		 }catch (Exception e){e.printStackTrace();}
		return null;
	}
}
