package tv.drarazo.SXOnLine.Util.Xml;

import android.util.Xml;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the favourite state from isFavorite ("True" = favourited) and the clip's favourite count
 * from clipFavoriteCount, normally inside a DataInfo; the last of each wins.
 */
public class BlogFavoriteInfoHandler {

	/**
	 * {isFavorite, clipFavoriteCount} as text; an element that is missing leaves its slot null.
	 * Returns null when the answer cannot be parsed.
	 */
	public static String[] GetFavorite(String inString){
		try {
			XmlPullParser xmlparser = Xml.newPullParser();
			xmlparser.setInput(new StringReader(inString));
			int evtType=xmlparser.getEventType();
			String[] favorite = new String[2];
			String preTag = "";
			while(evtType != XmlPullParser.END_DOCUMENT){
				switch(evtType){
				case XmlPullParser.START_TAG:
					preTag = xmlparser.getName();
					break;
				case XmlPullParser.TEXT:
					if(preTag.equals("isFavorite")){
						favorite[0] = xmlparser.getText().trim();
						preTag = "";
					}else if(preTag.equals("clipFavoriteCount")){
						favorite[1] = xmlparser.getText().trim();
						preTag = "";
					}
					break;
				case XmlPullParser.END_TAG:
					preTag = "";
					break;
				}
				evtType = xmlparser.next();
			}
			return favorite;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
}
