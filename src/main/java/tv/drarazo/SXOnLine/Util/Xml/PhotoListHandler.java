/*
 * Turns an XML string into a list of PhotoInfo, one for each DataInfo element. It remembers the
 * latest start-tag name and stores the next text event under fileId or filePicUrl. Exceptions are
 * printed, and the method then returns null.
 */
package tv.drarazo.SXOnLine.Util.Xml;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import tv.drarazo.SXOnLine.Entity.PhotoInfo;

public class PhotoListHandler {
	public static ArrayList<PhotoInfo> GetPhotoListForXml(String inString){
		try {
			XmlPullParser xmlparser = Xml.newPullParser();
			xmlparser.setInput(new StringReader(inString));
			int evtType=xmlparser.getEventType();
			ArrayList<PhotoInfo> photoList = new ArrayList<PhotoInfo>();
			String preTag = "";
			PhotoInfo photoInfo = null;
			while(evtType != XmlPullParser.END_DOCUMENT){ 
				
				switch(evtType){
				case XmlPullParser.START_DOCUMENT:	
									
					break;
				case XmlPullParser.START_TAG:
					String tag = xmlparser.getName();
					preTag = tag;
					if(tag.equals("DataInfo")){
						photoInfo = new PhotoInfo();
					}	
					break;
				case XmlPullParser.TEXT:
					// filePicUrl text is stored through the photo URL setter. Clearing preTag
					// afterwards keeps the whitespace after the closing tag from being stored
					// again.
					if(preTag.equals("fileId")){
						photoInfo.setFileId(xmlparser.getText());
						preTag = "";
					}else if(preTag.equals("filePicUrl")){
						photoInfo.setPhotoUrl(xmlparser.getText());
						preTag = "";
					}
					break;
				case XmlPullParser.END_TAG:
					if(xmlparser.getName().equals("DataInfo")){
						photoList.add(photoInfo);
					}
					break;
				}
				
				evtType = xmlparser.next();
				
			}
			
			return photoList;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
}
