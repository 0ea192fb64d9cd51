/*
 * Converts a server answer made of DataInfo records into ProductInfo objects. Both public entry
 * points run the same parse, which hands DataInfoReader.read a ProductInfo constructor for each
 * record and setField for each named value; setField routes one tag to one setter. Numeric tags go
 * through Integer.valueOf after trimming, so a bad number throws out of parse and is caught at the
 * entry point, which then answers an empty list or null. No fields are kept, so each call starts
 * from nothing.
 */
package tv.drarazo.SXOnLine.Util.Xml;

import java.util.ArrayList;

import tv.drarazo.SXOnLine.Entity.ProductInfo;

/**
 * Reads one ProductInfo per DataInfo from: userId, userHeadUrl, clipId, clipTitle, clipPicUrl,
 * clipVideoPicUrl, clipStatus, clipUpdateTime, clipPrice, clipFavoriteCount, clipRemarkCount,
 * isFavorite, clipTotalClicks, clipText, pageCount, currentPage, clipType, sndlvlId, sndlvlDesc,
 * fileId, fstlvlId, userAddress, userLevel, userName.
 */
public class ProductListHandler {

	/**
	 * The list in document order; empty when there is no DataInfo, and also empty (never null)
	 * when the answer cannot be parsed, since the list screens use it unchecked.
	 */
	public static ArrayList<ProductInfo> GetProductListForXml(String inString){
		try {
			return parse(inString);
		}catch(Exception e){
			e.printStackTrace();
			// Anything thrown while reading lands here, such as the NumberFormatException from an
			// empty clipId.
			return new ArrayList<ProductInfo>();
		}
	}

	/**
	 * The first DataInfo, or null when there is none or the answer cannot be parsed.
	 */
	public static ProductInfo GetProductInfoForXml(String inString){
		try {
			ArrayList<ProductInfo> productList = parse(inString);
			// Later records are parsed but dropped; only the first is returned.
			if(productList.size() > 0){
				return productList.get(0);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// Reached both on a parse with no records and after an exception.
		return null;
	}

	/**
	 * Integer elements must hold a number (an empty or non-numeric one throws), so a present
	 * Integer element is never left null. An empty text element gives "".
	 */
	private static ArrayList<ProductInfo> parse(String inString) throws Exception{
		// Exceptions pass straight through, so each entry point decides between an empty list and
		// null.
		return DataInfoReader.read(inString, ProductInfo::new, ProductListHandler::setField);
	}

	/** Stores text under the field named tag; false when tag names no field. */
	private static boolean setField(ProductInfo productInfo, String tag, String text){
		// Numeric tags are trimmed before conversion, so "<clipId> 7 </clipId>" gives 7, while
		// text tags are stored exactly as read, spaces included.
		if(tag.equals("userId")){
			productInfo.setUserId(Integer.valueOf(text.trim()));
		}else if(tag.equals("userHeadUrl")){
			productInfo.setUserHeadUrl(text);
		}else if(tag.equals("clipId")){
			productInfo.setClipId(Integer.valueOf(text.trim()));
		}else if(tag.equals("clipTitle")){
			productInfo.setClipTitle(text);
		}else if(tag.equals("clipPicUrl")){
			productInfo.setClipPicUrl(text);
		}else if(tag.equals("clipVideoPicUrl")){
			productInfo.setClipVideoPicUrl(text);
		}else if(tag.equals("clipStatus")){
			productInfo.setClipStatus(text);
		}else if(tag.equals("clipUpdateTime")){
			productInfo.setClipUpdateTime(text);
		}else if(tag.equals("clipPrice")){
			productInfo.setClipPrice(text);
		}else if(tag.equals("clipFavoriteCount")){
			productInfo.setClipFavoriteCount(Integer.valueOf(text.trim()));
		}else if(tag.equals("clipRemarkCount")){
			productInfo.setClipRemarkCount(Integer.valueOf(text.trim()));
		}else if(tag.equals("isFavorite")){
			productInfo.setIsFavorite(text);
		}else if(tag.equals("clipTotalClicks")){
			productInfo.setClipTotalClicks(Integer.valueOf(text.trim()));
		}else if(tag.equals("clipText")){
			productInfo.setClipText(text);
		}else if(tag.equals("pageCount")){
			productInfo.setPageCount(Integer.valueOf(text.trim()));
		}else if(tag.equals("currentPage")){
			productInfo.setCurrentPage(Integer.valueOf(text.trim()));
		}else if(tag.equals("clipType")){
			productInfo.setClipType(Integer.valueOf(text.trim()));
		}else if(tag.equals("sndlvlId")){
			productInfo.setSndlvlId(Integer.valueOf(text.trim()));
		}else if(tag.equals("sndlvlDesc")){
			productInfo.setSndlvlDesc(text);
		}else if(tag.equals("fileId")){
			productInfo.setFileId(Integer.valueOf(text.trim()));
		}else if(tag.equals("fstlvlId")){
			// Unlike sndlvlId, fstlvlId is kept as text, so it never throws.
			productInfo.setFstlvlId(text);
		}else if(tag.equals("userAddress")){
			productInfo.setUserAddress(text);
		}else if(tag.equals("userLevel")){
			productInfo.setUserLevel(text);
		}else if(tag.equals("userName")){
			productInfo.setUserName(text);
		}else{
			// An unrecognised tag changes nothing on productInfo.
			return false;
		}
		return true;
	}
}
