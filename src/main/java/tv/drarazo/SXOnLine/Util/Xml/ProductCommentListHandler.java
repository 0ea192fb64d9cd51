/*
 * Turns an XML string into a list of ProductCommentInfo, one for each DataInfo element in document
 * order. In the pull parser's event loop, each start tag's name is kept in preTag, and the text
 * event that follows is stored in the matching field. Exceptions are printed, and the method then
 * returns null.
 */
package tv.drarazo.SXOnLine.Util.Xml;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import tv.drarazo.SXOnLine.Entity.ProductCommentInfo;

public class ProductCommentListHandler {
	public static ArrayList<ProductCommentInfo> GetProductCommentListForXml(String inString){
		try {
			XmlPullParser xmlparser = Xml.newPullParser();
			xmlparser.setInput(new StringReader(inString));
			int evtType=xmlparser.getEventType();
			ArrayList<ProductCommentInfo> productCommentList = new ArrayList<ProductCommentInfo>();
			String preTag = "";
			// Stays null until a DataInfo start tag. Comment field tags outside a record therefore
			// make the call return null.
			ProductCommentInfo productCommentInfo = null;
			while(evtType != XmlPullParser.END_DOCUMENT){ 
				
				switch(evtType){
				case XmlPullParser.START_DOCUMENT:	
									
					break;
				case XmlPullParser.START_TAG:
					String tag = xmlparser.getName();
					preTag = tag;
					if(tag.equals("DataInfo")){
						productCommentInfo = new ProductCommentInfo();
					}	
					break;
				case XmlPullParser.TEXT:
					// Tag names here begin in lower case, for example userId rather than UserId.
					// An empty element such as <userName/> produces no text event, so the next
					// text, possibly whitespace, is taken instead.
					if(preTag.equals("userId")){
						productCommentInfo.setUserId(xmlparser.getText());
						preTag = "";
					}else if(preTag.equals("userName")){
						productCommentInfo.setUserName(xmlparser.getText());
						preTag = "";
					}else if(preTag.equals("userHeadUrl")){
						productCommentInfo.setUserHeadUrl(xmlparser.getText());
						preTag = "";
					}else if(preTag.equals("commentDesc")){
						productCommentInfo.setCommentDesc(xmlparser.getText());
						preTag = "";
					}else if(preTag.equals("commentTime")){
						productCommentInfo.setCommentTime(xmlparser.getText());
						preTag = "";
					}
					break;
				case XmlPullParser.END_TAG:
					if(xmlparser.getName().equals("DataInfo")){
						// The record is added at its end tag, after all of its fields have been
						// filled.
						productCommentList.add(productCommentInfo);
					}
					break;
				}
				
				evtType = xmlparser.next();
				
			}
			
			return productCommentList;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
}
