package tv.drarazo.SXOnLine.Util.Xml;

import android.util.Xml;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the follow state from isFocus ("True" = the current user now follows), normally inside
 * a DataInfo; the last isFocus in the answer wins.
 */
public class BlogFocusInfoHandler {

	/**
	 * true when isFocus holds "True"; false when it holds anything else, is missing, or the
	 * answer cannot be parsed. Never null, since callers unbox it.
	 */
	public static Boolean GetFocus(String inString){
		try {
			XmlPullParser xmlparser = Xml.newPullParser();
			xmlparser.setInput(new StringReader(inString));
			int evtType=xmlparser.getEventType();
			String isFocus = null;
			String preTag = "";
			while(evtType != XmlPullParser.END_DOCUMENT){
				switch(evtType){
				case XmlPullParser.START_TAG:
					preTag = xmlparser.getName();
					break;
				case XmlPullParser.TEXT:
					if(preTag.equals("isFocus")){
						isFocus = xmlparser.getText().trim();
						preTag = "";
					}
					break;
				case XmlPullParser.END_TAG:
					preTag = "";
					break;
				}
				evtType = xmlparser.next();
			}
			return "True".equals(isFocus);
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}
}
