package tv.drarazo.SXOnLine.Util.Xml;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import tv.drarazo.SXOnLine.Entity.UserCommentInfo;

/**
 * Reads one UserCommentInfo per DataInfo from: remarkId, remarkType, clipId, clipTitle,
 * remarkDesc, commitTime, pageCount, currentPage.
 */
public class UserCommentListHandler {

	/**
	 * The list in document order; empty when there is no DataInfo, null on any exception
	 * (including an empty or non-numeric pageCount or currentPage).
	 */
	public static ArrayList<UserCommentInfo> GetUserCommentListForXml(String inString){
		try {
			XmlPullParser xmlparser = Xml.newPullParser();
			xmlparser.setInput(new StringReader(inString));
			int evtType=xmlparser.getEventType();
			ArrayList<UserCommentInfo> userCommentList = new ArrayList<UserCommentInfo>();
			String preTag = "";
			UserCommentInfo userCommentInfo = null;
			while(evtType != XmlPullParser.END_DOCUMENT){
				switch(evtType){
				case XmlPullParser.START_TAG:
					String tag = xmlparser.getName();
					preTag = tag;
					if(tag.equals("DataInfo")){
						userCommentInfo = new UserCommentInfo();
					}
					break;
				case XmlPullParser.TEXT:
					if(setField(userCommentInfo, preTag, xmlparser.getText())){
						preTag = "";
					}
					break;
				case XmlPullParser.END_TAG:
					String endTag = xmlparser.getName();
					if(endTag.equals("DataInfo")){
						userCommentList.add(userCommentInfo);
					}else if(endTag.equals(preTag)){
						setField(userCommentInfo, endTag, "");
					}
					preTag = "";
					break;
				}
				evtType = xmlparser.next();
			}
			return userCommentList;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}

	private static boolean setField(UserCommentInfo userCommentInfo, String tag, String text){
		if(tag.equals("remarkId")){
			userCommentInfo.setRemarkId(text.trim());
		}else if(tag.equals("remarkType")){
			userCommentInfo.setRemarkType(text.trim());
		}else if(tag.equals("clipId")){
			userCommentInfo.setClipId(text.trim());
		}else if(tag.equals("clipTitle")){
			userCommentInfo.setClipTitle(text);
		}else if(tag.equals("remarkDesc")){
			userCommentInfo.setRemarkDesc(text);
		}else if(tag.equals("commitTime")){
			userCommentInfo.setCommitTime(text);
		}else if(tag.equals("pageCount")){
			userCommentInfo.setPageCount(Integer.valueOf(text.trim()));
		}else if(tag.equals("currentPage")){
			userCommentInfo.setCurrentPage(Integer.valueOf(text.trim()));
		}else{
			return false;
		}
		return true;
	}
}
