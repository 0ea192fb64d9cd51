/*
 * Walks the XML once, making a new item at each DataInfo start tag and adding it at its end tag.
 * Text is passed to the setter under the last start tag seen, and preTag is the only state linking
 * a tag to its text. Whether the setter accepted a tag decides whether preTag is cleared, which in
 * turn stops an end tag from writing "" over text that was already set.
 */
package tv.drarazo.SXOnLine.Util.Xml;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * The pull loop the list handlers share: one item per DataInfo, each field taking the text of
 * the first TEXT event after its start tag (an element with no text gives ""). Root name and
 * nesting are ignored.
 */
class DataInfoReader {

	/** Stores text under the field named tag; false when tag names no field. */
	interface FieldSetter<T> {
		/**
		 * One-method interfaces, so callers can pass a constructor or method reference.
		 */
		boolean setField(T item, String tag, String text);
	}

	interface ItemFactory<T> {
		T create();
	}

	/**
	 * The items in document order; empty when there is no DataInfo. A known field outside a
	 * DataInfo, a setter's exception or an answer that is not XML throws.
	 */
	static <T> ArrayList<T> read(String inString, ItemFactory<T> factory, FieldSetter<T> setter) throws Exception {
		XmlPullParser xmlparser = Xml.newPullParser();
		xmlparser.setInput(new StringReader(inString));
		int evtType = xmlparser.getEventType();
		ArrayList<T> list = new ArrayList<T>();
		String preTag = "";
		// Stays null until the first DataInfo, so a known field before it reaches the setter with
		// a null item and throws.
		T item = null;
		while (evtType != XmlPullParser.END_DOCUMENT) {
			switch (evtType) {
			case XmlPullParser.START_TAG:
				String tag = xmlparser.getName();
				preTag = tag;
				if (tag.equals("DataInfo")) {
					item = factory.create();
				}
				break;
			case XmlPullParser.TEXT:
				// Clearing preTag only when the setter accepted the tag means that <name>x</name>
				// keeps "x"; without it, the end tag below would overwrite it with "". Whitespace
				// under a container tag is refused by the setter and changes nothing.
				if (setter.setField(item, preTag, xmlparser.getText())) {
					preTag = "";
				}
				break;
			case XmlPullParser.END_TAG:
				String endTag = xmlparser.getName();
				if (endTag.equals("DataInfo")) {
					list.add(item);
				} else if (endTag.equals(preTag)) {
					setter.setField(item, endTag, "");
				}
				// Cleared after every end tag, so text that follows a closing tag is never given
				// to that element.
				preTag = "";
				break;
			}
			evtType = xmlparser.next();
		}
		return list;
	}
}
