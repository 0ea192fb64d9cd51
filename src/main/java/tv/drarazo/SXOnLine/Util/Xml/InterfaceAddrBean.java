/*
 * Parses a server answer listing interface addresses into GlobalData.mapInterfaceUrl and keeps the
 * raw answer in the global user info. An empty answer fails at once. Otherwise parseResultInfo
 * runs first, and the XML walk happens only while mSuc is still true. Each Addr element becomes
 * one InterfaceAddr, keyed by its Name text.
 */
package tv.drarazo.SXOnLine.Util.Xml;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tv.drarazo.SXOnLine.Entity.InterfaceAddr;
import tv.drarazo.SXOnLine.Entity.UserInfo;
import tv.drarazo.SXOnLine.Lib.GlobalData;
import tv.drarazo.SXOnLine.Lib.LogFile;
import tv.drarazo.SXOnLine.Lib.MyTools;

/**
 * 获取接口地址
 * 
 */
public class InterfaceAddrBean extends BaseBean {
	@Override
	public boolean resolveRst(String rst) {		
	    if (MyTools.isEmpty(rst)){
	    	mSuc = false;
	    }else{
	    	parseResultInfo(rst);
	    	if (mSuc){
	    		String xmlstr = rst;
			    try {
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					XmlPullParser xmlparser = factory.newPullParser();
					xmlparser.setInput(new StringReader(xmlstr));
					int evtType=xmlparser.getEventType();
					// Values carry over between Addr elements, so an Addr lacking a Key is stored
					// with the Key of the Addr before it.
					String preTag="",name="",key="",url="";
					
					while(evtType!=XmlPullParser.END_DOCUMENT){
				    	 switch(evtType){
							case XmlPullParser.START_TAG: {
			                 String tag = xmlparser.getName();			                 
			                 preTag = tag;
							break;
							}
							case XmlPullParser.END_TAG: {
							 String tag = xmlparser.getName(); 
							 if (tag.equals("Addr")){
								InterfaceAddr addr=new InterfaceAddr();
								addr.setKey(unshell(key));
								addr.setName(unshell(name));
								addr.setUrl(unshell(url));
								// The map key is the raw Name text, while the stored fields go
								// through unshell. A repeated Name replaces the earlier entry.
								GlobalData.mapInterfaceUrl.put(name,addr);		
							 }
							break;
							}
							case XmlPullParser.TEXT: {
							String tag = preTag;
							if (tag.equals("Name")){
								name = xmlparser.getText();
								preTag = "";
							}else if (tag.equals("Key")){
								key = xmlparser.getText();
								preTag = "";
							}else if (tag.equals("Url")){
								url = xmlparser.getText();
								preTag = "";
							}else if (tag.equals("Vresion")){
								// Vresion text is read and dropped; matching it only clears
								// preTag.
								xmlparser.getText();
								preTag = "";
							}
							break;
							}
				    	 }
				    	 
				    	 evtType=xmlparser.next();
				     }
					
	            }catch (Exception e){
	            	LogFile.v(e);
	            	// -1000 marks a local parse failure, set apart from the result codes the
	            	// server sends.
	            	rstCode = -1000;
					mSuc = false;
					desc = "数据解析失败：" + e.toString(); 
	            }
			    
			    // Saved only when the loop above read the whole answer.
			    if (mSuc){
			    	UserInfo user = GlobalData.getUserInfo();
			    	user.setInterfaceAddr(rst);
			    	user.save();			    
			    }
	    	}
	    }
	    return mSuc;
	}
}
