/*
 * Converts DataInfo records into UserCommentInfo objects by giving DataInfoReader.read a
 * constructor and setField; setField maps each tag to one setter and reports unknown tags with
 * false.
 */
package tv.drarazo.SXOnLine.Util.Xml;

import java.util.ArrayList;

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
			return DataInfoReader.read(inString, UserCommentInfo::new, UserCommentListHandler::setField);
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The three ids are trimmed strings and never throw. Only pageCount and currentPage are
	 * converted, and an empty one throws NumberFormatException out to the caller's catch, so one
	 * bad page number discards the whole list.
	 */
	private static boolean setField(UserCommentInfo userCommentInfo, String tag, String text){
		if(tag.equals("remarkId")){
			userCommentInfo.setRemarkId(text.trim());
		}else if(tag.equals("remarkType")){
			userCommentInfo.setRemarkType(text.trim());
		}else if(tag.equals("clipId")){
			userCommentInfo.setClipId(text.trim());
		}else if(tag.equals("clipTitle")){
			// Free text is kept as read, spaces included.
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
