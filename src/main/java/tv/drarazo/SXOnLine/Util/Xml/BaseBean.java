/*
 * Reads the result block that every server answer carries and keeps it as state: parseResultInfo
 * sets rstCode, desc and mSuc, and resolveRst returns mSuc, so a bean always reflects the last
 * answer it parsed. Subclasses reuse readIdNames for id/name lists and readValues for values
 * looked up by tag name.
 */
package tv.drarazo.SXOnLine.Util.Xml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

import android.util.Xml;
import tv.drarazo.SXOnLine.Lib.LogFile;

/**
 * 服务器结果：ResultCode 为 0 表示成功，ResultDesc 为说明。
 */
public class BaseBean {

	protected boolean mSuc = false;
	/**
	 * -1000 means no code was read or parsing failed.
	 */
	protected int rstCode = -1000;
	protected String rstStr = "";
	protected String desc = "";

	public BaseBean() {
	}

	public boolean resolveRst(String rst) {
		parseResultInfo(rst);
		return mSuc;
	}

	/** 读取结果码和说明；解析失败时 rstCode 为 -1000，不抛出异常 */
	public void parseResultInfo(String rst) {
		// Resetting first keeps a reused bean from reporting an earlier success; rstStr and desc
		// are not reset, so an answer without ResultDesc keeps the previous text.
		mSuc = false;
		rstCode = -1000;
		try {
			XmlPullParser xmlparser = Xml.newPullParser();
			xmlparser.setInput(new StringReader(rst));
			int evtType = xmlparser.getEventType();
			String preTag = "";
			while (evtType != XmlPullParser.END_DOCUMENT) {
				if (evtType == XmlPullParser.START_TAG) {
					preTag = xmlparser.getName();
				} else if (evtType == XmlPullParser.TEXT) {
					if (preTag.equals("ResultCode")) {
						// A code that is not an integer throws here and ends in the catch with
						// -1000.
						rstCode = Integer.parseInt(xmlparser.getText().trim());
						// Clearing preTag stops later whitespace text from being read as the code,
						// which would throw when parsed as a number.
						preTag = "";
					} else if (preTag.equals("ResultDesc")) {
						rstStr = xmlparser.getText().trim();
						desc = rstStr;
						preTag = "";
					}
				}
				evtType = xmlparser.next();
			}
			// An answer with no ResultCode keeps -1000 and so counts as failed.
			mSuc = (rstCode == 0);
		} catch (Exception e) {
			LogFile.v(e);
			rstCode = -1000;
			mSuc = false;
			// desc gets the exception text, which callers such as the profile editor show to the
			// user.
			desc = "数据解析失败：" + e.toString();
		}
	}

	public boolean isSuc() {
		return mSuc;
	}

	public String getDesc() {
		return desc;
	}

	/** 服务器送来的值原样使用 */
	public String unshell(String value) {
		return value;
	}

	/**
	 * Reads the result block first; only a successful answer is read for DataInfo, each giving
	 * {id, name}. Null when the answer failed; a parse failure sets rstCode -1000 and mSuc false.
	 */
	protected ArrayList<String[]> readIdNames(String rst) {
		// The result block is checked first, so DataInfo rows are read only from a successful
		// answer.
		parseResultInfo(rst);
		if(!isSuc())
			return null;
		try {
			// Each row is {id, name}; a field that is missing stays null.
			return DataInfoReader.read(rst, () -> new String[2], BaseBean::setField);
		} catch (Exception e) {
			LogFile.v(e);
			this.rstCode = -1000;
			this.mSuc = false;
			this.desc = "数据解析失败：" + e.toString();
			return null;
		}
	}

	private static boolean setField(String[] row, String tag, String text) {
		if (tag.equals("id")) {
			row[0] = text.trim();
		} else if (tag.equals("name")) {
			row[1] = text.trim();
		} else {
			return false;
		}
		return true;
	}

	/**
	 * The trimmed text of each element wherever it stands, by tag name; the last one of a name
	 * wins. Throws when the answer is not XML.
	 */
	protected static Map<String, String> readValues(String rst) throws Exception {
		// Unlike DataInfoReader, this ignores DataInfo and clears preTag on every event other than
		// a start tag, so only text that comes directly after a start tag counts. A container
		// followed by whitespace, such as "<r>\n<isFocus>", maps r to "".
		XmlPullParser xmlparser = Xml.newPullParser();
		xmlparser.setInput(new StringReader(rst));
		Map<String, String> values = new HashMap<String, String>();
		String preTag = "";
		for (int evtType = xmlparser.getEventType(); evtType != XmlPullParser.END_DOCUMENT; evtType = xmlparser.next()) {
			if (evtType == XmlPullParser.START_TAG) {
				preTag = xmlparser.getName();
			} else {
				if (evtType == XmlPullParser.TEXT && !preTag.isEmpty())
					values.put(preTag, xmlparser.getText().trim());
				preTag = "";
			}
		}
		return values;
	}
}
