/*
 * Looks up the two values by tag name through BaseBean.readValues, so a matching tag counts
 * wherever it stands, inside a DataInfo or not.
 */
package tv.drarazo.SXOnLine.Util.Xml;

import java.util.Map;

/**
 * Reads the favourite state from isFavorite ("True" = favourited) and the clip's favourite count
 * from clipFavoriteCount, normally inside a DataInfo; the last of each wins.
 */
public class BlogFavoriteInfoHandler {

	/**
	 * {isFavorite, clipFavoriteCount} as text; an element that is missing leaves its slot null.
	 * Returns null when the answer cannot be parsed.
	 */
	public static String[] GetFavorite(String inString){
		try {
			Map<String, String> values = BaseBean.readValues(inString);
			// Values are trimmed text, and a missing element gives null in its slot rather than
			// failing.
			return new String[] { values.get("isFavorite"), values.get("clipFavoriteCount") };
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
}
