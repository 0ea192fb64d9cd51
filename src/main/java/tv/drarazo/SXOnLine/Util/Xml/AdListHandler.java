/*
 * Turns a server answer into a list of AdInfo by running DataInfoReader with AdInfo::new and
 * setField, which maps the four ad tags onto their setters.
 */
package tv.drarazo.SXOnLine.Util.Xml;

import java.util.ArrayList;

import tv.drarazo.SXOnLine.Entity.AdInfo;

/**
 * Reads one AdInfo per DataInfo from: adId, adIdType, adTitle, adImage.
 */
public class AdListHandler {

	/**
	 * The ads in document order; empty when there is no DataInfo, null on any exception.
	 */
	public static ArrayList<AdInfo> GetAdListForXml(String inString){
		try {
			return DataInfoReader.read(inString, AdInfo::new, AdListHandler::setField);
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The ids are trimmed, while title and image URL keep their text as sent; returning false for
	 * other tags lets the reader skip them.
	 */
	private static boolean setField(AdInfo adInfo, String tag, String text){
		if(tag.equals("adId")){
			adInfo.setAdId(text.trim());
		}else if(tag.equals("adIdType")){
			adInfo.setAdIdType(text.trim());
		}else if(tag.equals("adTitle")){
			adInfo.setAdTitle(text);
		}else if(tag.equals("adImage")){
			adInfo.setAdImage(text);
		}else{
			return false;
		}
		return true;
	}
}
