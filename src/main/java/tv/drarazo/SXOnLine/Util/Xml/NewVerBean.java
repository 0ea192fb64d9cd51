/*
 * Reads the version check reply into ver and downUrl. After parseResultInfo, if mSuc holds, the
 * XML walk copies ResultCode, ResultDesc, CurrentVersion and DownloadLink from the text after each
 * tag, trimmed. A non-zero ResultCode clears mSuc without stopping the loop, and a completed loop
 * returns true, so mSuc and rstCode carry the server verdict.
 */
package tv.drarazo.SXOnLine.Util.Xml;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tv.drarazo.SXOnLine.Lib.LogFile;

/**
 * 检查新版本
 * 
 * 
 */
public class NewVerBean extends BaseBean {

	/**
	 * Both stay empty strings when the reply lacks the tag, and values from an earlier call
	 * persist.
	 */
	String ver = "";
	String downUrl = "";
	
	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	@Override
	public boolean resolveRst(String rst) {		
	    mSuc = true;
	    parseResultInfo(rst);
	    
	    if (mSuc){
    		String xmlstr = rst;
		    try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser xmlparser = factory.newPullParser();
				xmlparser.setInput(new StringReader(xmlstr));
				int evtType=xmlparser.getEventType();
				String preTag = "";
				while(evtType!=XmlPullParser.END_DOCUMENT){
			    	 switch(evtType){
						case XmlPullParser.START_TAG: {
		                 String tag = xmlparser.getName();			                 
		                 preTag = tag;
		                 
						break;
						}
						case XmlPullParser.END_TAG: {
						 String tag = xmlparser.getName(); 						   
				
						break;
						}
						case XmlPullParser.TEXT: {
						String tag = preTag;			
						
						if (tag.equals("ResultCode")){
							// A non-numeric ResultCode throws NumberFormatException, which leads
							// to rstCode -1000 in the catch.
							rstCode = Integer.parseInt(xmlparser.getText().trim());							
							if (rstCode!=0) mSuc = false;
							preTag = "";
						}else if (tag.equals("ResultDesc")) {
							rstStr = xmlparser.getText().trim();
							desc = rstStr;
							preTag = "";
						}else if (tag.equals("CurrentVersion")) {
							ver = xmlparser.getText().trim();
							preTag = "";
						}else if (tag.equals("DownloadLink")) {
							downUrl = xmlparser.getText().trim();
							preTag = "";
						}
						
						break;
						}
			    	 }
			    	 
			    	 evtType=xmlparser.next();
			     }
				return true;
				
            }catch (Exception e){
            	LogFile.v(e);
            	rstCode = -1000;
				mSuc = false;
				desc = "数据解析失败：" + e.toString(); 
            }    		
	    }
	    return mSuc;
	}

}
