/*
 * Extracts the viewer count from a live viewer reply and holds it in viewerCount. resolveRst sets
 * mSuc to true before parsing, so the parse always runs, and it returns false only when the parser
 * throws. The count is the trimmed text of a ViewerCount element.
 */
package tv.drarazo.SXOnLine.Util.Xml;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tv.drarazo.SXOnLine.Lib.LogFile;

/**解析直播观众
 * 
 * 
 */
public class LiveViewerHandler {
	
	/**
	 * Stays "0" when the reply has no ViewerCount element, and a later call without one keeps the
	 * previous count.
	 */
	String viewerCount = "0";
	
	public String getViewerCount() {
		return viewerCount;
	}

	public void setViewerCount(String viewerCount) {
		this.viewerCount = viewerCount;
	}

    public boolean mSuc=false;
    
	public boolean resolveRst(String rst) {		
	    mSuc = true;
	    
	    if (mSuc){
    		String xmlstr = rst;
		    try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser xmlparser = factory.newPullParser();
				xmlparser.setInput(new StringReader(xmlstr));
				int evtType=xmlparser.getEventType();
				String preTag="";
				while(evtType!=XmlPullParser.END_DOCUMENT){
			    	 switch(evtType){
						case XmlPullParser.START_TAG: {
		                 String tag = xmlparser.getName();			                 
		                 preTag = tag;				                 		                 
						if (tag.equals("DataInfo")){				
						}
						break;
						}
						case XmlPullParser.END_TAG: {
						 String tag = xmlparser.getName(); 						   
						 if (tag.equals("DataInfo")){	
						 }
						break;
						}
						case XmlPullParser.TEXT: {
						String tag = preTag;									
						if (tag.equals("ViewerCount")){									
							// When there are several ViewerCount elements, the last one wins.
							setViewerCount(xmlparser.getText().trim());
							preTag = "";
						}
						break;
						}
			    	 }
			    	 
			    	 evtType=xmlparser.next();
			     }
				
            }catch (Exception e){
            	LogFile.v(e);
				mSuc = false;
            }    		
	    }
	    return mSuc;
	}
}
