/*
 * Reads a user space answer with DataInfoReader, building a UserSpaceInfo per DataInfo through
 * setField, and wraps only the first one in a BlogSpaceInfo.
 */
package tv.drarazo.SXOnLine.Util.Xml;

import java.util.ArrayList;

import tv.drarazo.SXOnLine.Entity.BlogSpaceInfo;
import tv.drarazo.SXOnLine.Entity.UserSpaceInfo;

/**
 * Reads the user space from the first DataInfo: userStatus, groupOrder, spaceHeadUrl, spaceName,
 * spaceSignature, publishcount, fans, focus, favorite, userLevel.
 */
public class BlogSpaceInfoHandler {

	/**
	 * A BlogSpaceInfo holding the first DataInfo's UserSpaceInfo; null when there is no DataInfo
	 * or parsing throws. All values stay text.
	 */
	public static BlogSpaceInfo GetUserSpaceInfoForXml(String inString){
		try {
			ArrayList<UserSpaceInfo> spaces = DataInfoReader.read(inString, UserSpaceInfo::new, BlogSpaceInfoHandler::setField);
			// An answer with no DataInfo gives null rather than an empty BlogSpaceInfo.
			if(spaces.isEmpty()){
				return null;
			}
			BlogSpaceInfo blogSpaceInfo = new BlogSpaceInfo();
			// Any later DataInfo is parsed but ignored.
			blogSpaceInfo.setUserSpaceInfo(spaces.get(0));
			return blogSpaceInfo;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Status, group, counts and level are trimmed; head URL, name and signature keep their text as
	 * sent, spaces included. Unknown tags return false so the reader skips them.
	 */
	private static boolean setField(UserSpaceInfo userSpaceInfo, String tag, String text){
		if(tag.equals("userStatus")){
			userSpaceInfo.setUserStatus(text.trim());
		}else if(tag.equals("groupOrder")){
			userSpaceInfo.setGroupOrder(text.trim());
		}else if(tag.equals("spaceHeadUrl")){
			userSpaceInfo.setSpaceHeadUrl(text);
		}else if(tag.equals("spaceName")){
			userSpaceInfo.setSpaceName(text);
		}else if(tag.equals("spaceSignature")){
			userSpaceInfo.setSpaceSignature(text);
		}else if(tag.equals("publishcount")){
			userSpaceInfo.setPublishcount(text.trim());
		}else if(tag.equals("fans")){
			userSpaceInfo.setFans(text.trim());
		}else if(tag.equals("focus")){
			userSpaceInfo.setFocus(text.trim());
		}else if(tag.equals("favorite")){
			userSpaceInfo.setFavorite(text.trim());
		}else if(tag.equals("userLevel")){
			userSpaceInfo.setUserLevel(text.trim());
		}else{
			return false;
		}
		return true;
	}
}
