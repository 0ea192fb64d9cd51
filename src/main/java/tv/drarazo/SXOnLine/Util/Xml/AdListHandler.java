package tv.drarazo.SXOnLine.Util.Xml;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import tv.drarazo.SXOnLine.Entity.AdInfo;

/**
 * Reads one AdInfo per DataInfo from: adId, adIdType, adTitle, adImage.
 */
public class AdListHandler {

	/**
	 * The ads in document order; empty when there is no DataInfo, null on any exception.
	 */
	public static ArrayList<AdInfo> GetAdListForXml(String inString){
		try {
			XmlPullParser xmlparser = Xml.newPullParser();
			xmlparser.setInput(new StringReader(inString));
			int evtType=xmlparser.getEventType();
			ArrayList<AdInfo> adList = new ArrayList<AdInfo>();
			String preTag = "";
			AdInfo adInfo = null;
			while(evtType != XmlPullParser.END_DOCUMENT){
				switch(evtType){
				case XmlPullParser.START_TAG:
					String tag = xmlparser.getName();
					preTag = tag;
					if(tag.equals("DataInfo")){
						adInfo = new AdInfo();
					}
					break;
				case XmlPullParser.TEXT:
					if(setField(adInfo, preTag, xmlparser.getText())){
						preTag = "";
					}
					break;
				case XmlPullParser.END_TAG:
					String endTag = xmlparser.getName();
					if(endTag.equals("DataInfo")){
						adList.add(adInfo);
					}else if(endTag.equals(preTag)){
						setField(adInfo, endTag, "");
					}
					preTag = "";
					break;
				}
				evtType = xmlparser.next();
			}
			return adList;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}

	private static boolean setField(AdInfo adInfo, String tag, String text){
		if(tag.equals("adId")){
			adInfo.setAdId(text.trim());
		}else if(tag.equals("adIdType")){
			adInfo.setAdIdType(text.trim());
		}else if(tag.equals("adTitle")){
			adInfo.setAdTitle(text);
		}else if(tag.equals("adImage")){
			adInfo.setAdImage(text);
		}else{
			return false;
		}
		return true;
	}
}
