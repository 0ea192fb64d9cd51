package tv.drarazo.SXOnLine.Util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tv.drarazo.SXOnLine.Entity.PromotionInfo;
import tv.drarazo.SXOnLine.Lib.LogFile;

/**
 * 活动/专题列表: ResultCode, ResultDesc, then one PromotionInfo per DataInfo from id and name.
 */
public class PromotionBean extends BaseBean {

	ArrayList<PromotionInfo> promotions = new ArrayList<PromotionInfo>();

	public ArrayList<PromotionInfo> getPromotions() {
		return promotions;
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
			ArrayList<PromotionInfo> list = new ArrayList<PromotionInfo>();
			PromotionInfo promotionInfo = null;
			String preTag = "";
			while (evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {
				case XmlPullParser.START_TAG:
					String tag = xmlparser.getName();
					preTag = tag;
					if (tag.equals("DataInfo")) {
						promotionInfo = new PromotionInfo();
					}
					break;
				case XmlPullParser.TEXT:
					if (setField(promotionInfo, preTag, xmlparser.getText())) {
						preTag = "";
					}
					break;
				case XmlPullParser.END_TAG:
					String endTag = xmlparser.getName();
					if (endTag.equals("DataInfo")) {
						list.add(promotionInfo);
					} else if (endTag.equals(preTag)) {
						setField(promotionInfo, endTag, "");
					}
					preTag = "";
					break;
				}
				evtType = xmlparser.next();
			}
			promotions = list;
			return true;
		} catch (Exception e) {
			LogFile.v(e);
			this.rstCode = -1000;
			this.mSuc = false;
			this.desc = "数据解析失败：" + e.toString();
			return false;
		}
	}

	private static boolean setField(PromotionInfo promotionInfo, String tag, String text) {
		if (tag.equals("id")) {
			promotionInfo.setId(text.trim());
		} else if (tag.equals("name")) {
			promotionInfo.setName(text.trim());
		} else {
			return false;
		}
		return true;
	}
}
