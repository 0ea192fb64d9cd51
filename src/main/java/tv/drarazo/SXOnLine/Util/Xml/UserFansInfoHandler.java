/*
 * Converts DataInfo records into UserFansInfo objects by giving DataInfoReader.read a constructor
 * and setField, which maps each tag to one setter.
 */
package tv.drarazo.SXOnLine.Util.Xml;

import java.util.ArrayList;

import tv.drarazo.SXOnLine.Entity.UserFansInfo;

/**
 * Reads one UserFansInfo per DataInfo from: userId, userName, subscribedUserId,
 * subscribedUserName, userSignature, userHeadUrl, userLevel, isFocus, pageCount.
 */
public class UserFansInfoHandler {

	/**
	 * The list in document order; empty when there is no DataInfo, null on any exception
	 * (including an empty or non-numeric userId, subscribedUserId, userLevel or pageCount).
	 */
	public static ArrayList<UserFansInfo> GetUserFansInfoForXml(String inString){
		try {
			return DataInfoReader.read(inString, UserFansInfo::new, UserFansInfoHandler::setField);
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Integer.parseInt after trim turns " 42 " into the int 42. An empty or non-numeric id, level
	 * or page count throws, and the catch in GetUserFansInfoForXml then returns null for the whole
	 * answer.
	 */
	private static boolean setField(UserFansInfo userFansInfo, String tag, String text){
		if(tag.equals("userId")){
			userFansInfo.setUserId(Integer.parseInt(text.trim()));
		}else if(tag.equals("userName")){
			// Names, signature and head URL are stored untrimmed.
			userFansInfo.setUserName(text);
		}else if(tag.equals("subscribedUserId")){
			userFansInfo.setSubscribedUserId(Integer.parseInt(text.trim()));
		}else if(tag.equals("subscribedUserName")){
			userFansInfo.setSubscribedUserName(text);
		}else if(tag.equals("userSignature")){
			userFansInfo.setUserSignature(text);
		}else if(tag.equals("userHeadUrl")){
			userFansInfo.setUserHeadUrl(text);
		}else if(tag.equals("userLevel")){
			userFansInfo.setUserLevel(Integer.parseInt(text.trim()));
		}else if(tag.equals("isFocus")){
			// isFocus is trimmed but kept as text, so any value is accepted.
			userFansInfo.setIsFocus(text.trim());
		}else if(tag.equals("pageCount")){
			userFansInfo.setPageCount(Integer.parseInt(text.trim()));
		}else{
			return false;
		}
		return true;
	}
}
