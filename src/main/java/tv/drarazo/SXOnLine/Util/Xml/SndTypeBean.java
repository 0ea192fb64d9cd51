package tv.drarazo.SXOnLine.Util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tv.drarazo.SXOnLine.Entity.SndType;
import tv.drarazo.SXOnLine.Lib.LogFile;

/**
 * 二级分类列表: ResultCode, ResultDesc, then one SndType per DataInfo from id and name.
 */
public class SndTypeBean extends BaseBean {

	ArrayList<SndType> typeList = new ArrayList<SndType>();

	public ArrayList<SndType> getTypeList() {
		return typeList;
	}

	/**
	 * Reads the result block first; only a successful answer is read for DataInfo. A parse
	 * failure sets rstCode -1000 and mSuc false.
	 */
	@Override
	public boolean resolveRst(String rst) {
		parseResultInfo(rst);
		if(!isSuc())
			return false;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlparser = factory.newPullParser();
			xmlparser.setInput(new StringReader(rst));
			int evtType = xmlparser.getEventType();
			ArrayList<SndType> list = new ArrayList<SndType>();
			SndType sndType = null;
			String preTag = "";
			while (evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {
				case XmlPullParser.START_TAG:
					String tag = xmlparser.getName();
					preTag = tag;
					if (tag.equals("DataInfo")) {
						sndType = new SndType();
					}
					break;
				case XmlPullParser.TEXT:
					if (setField(sndType, preTag, xmlparser.getText())) {
						preTag = "";
					}
					break;
				case XmlPullParser.END_TAG:
					String endTag = xmlparser.getName();
					if (endTag.equals("DataInfo")) {
						list.add(sndType);
					} else if (endTag.equals(preTag)) {
						setField(sndType, endTag, "");
					}
					preTag = "";
					break;
				}
				evtType = xmlparser.next();
			}
			typeList = list;
			return true;
		} catch (Exception e) {
			LogFile.v(e);
			this.rstCode = -1000;
			this.mSuc = false;
			this.desc = "数据解析失败：" + e.toString();
			return false;
		}
	}

	private static boolean setField(SndType sndType, String tag, String text) {
		if (tag.equals("id")) {
			sndType.setId(text.trim());
		} else if (tag.equals("name")) {
			sndType.setName(text.trim());
		} else {
			return false;
		}
		return true;
	}
}
