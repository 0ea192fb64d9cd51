/*
 * Looks up isFocus by tag name through BaseBean.readValues and turns it into a boolean.
 */
package tv.drarazo.SXOnLine.Util.Xml;

/**
 * Reads the follow state from isFocus ("True" = the current user now follows), normally inside
 * a DataInfo; the last isFocus in the answer wins.
 */
public class BlogFocusInfoHandler {

	/**
	 * true when isFocus holds "True"; false when it holds anything else, is missing, or the
	 * answer cannot be parsed. Never null, since callers unbox it.
	 */
	public static Boolean GetFocus(String inString){
		try {
			// The match is exact and case-sensitive, so "true" or " True" after trimming to "True"
			// differ: only "True" gives true.
			return "True".equals(BaseBean.readValues(inString).get("isFocus"));
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}
}
