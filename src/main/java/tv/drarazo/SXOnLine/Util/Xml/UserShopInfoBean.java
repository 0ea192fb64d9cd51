/*
 * Parses a server XML reply into a UserShopInfo record, but only after the shared result header
 * reports success. resolveRst first calls parseResultInfo from the base class, then walks the same
 * string with an XmlPullParser. It remembers the most recent start tag and copies the next text
 * event into both a field of this bean and the public ui object. On any exception it sets rstCode
 * to -1000, clears mSuc and stores a message in desc, so callers read the outcome through isSuc
 * and these fields.
 */
package tv.drarazo.SXOnLine.Util.Xml;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tv.drarazo.SXOnLine.Entity.UserShopInfo;
import tv.drarazo.SXOnLine.Lib.LogFile;

public class UserShopInfoBean extends BaseBean{

	String spaceInfo="";		//店铺说明
	String businessHours="";	//营业时间
	String feature="";	//特色服务
	String promotionActivity="";//优惠活动
	String urbanLine="";	//就近公交地铁
	String checkFilePath="";	//证件文件路径
	String checkStatus="";	//审核状态
	String returnCause="";//驳回原因
	String state="";//店铺状态
	String updateTime="";//更新时间
	
	/**
	 * Filled in place by resolveRst, and callers read it after a true return; a tag absent from
	 * the reply leaves its setter uncalled.
	 */
	public UserShopInfo ui=new UserShopInfo();

	@Override
	public boolean resolveRst(String rst) {
		// The header check runs first, and if it reports failure the body is never parsed and ui
		// is not touched.
		parseResultInfo(rst);
		if(!this.isSuc())
			return false;
		String xmlstr = rst;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlparser = factory.newPullParser();
			int evtType = xmlparser.getEventType();
			xmlparser.setInput(new StringReader(xmlstr));
			// Holds the last start tag until its text is consumed. For <feature> x </feature>
			// followed by a newline, the first TEXT stores "x" and clears preTag, so the newline
			// text after the end tag matches nothing.
			String preTag = "";
			while (evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {
				case XmlPullParser.START_TAG:
					preTag = xmlparser.getName();
					break;
				case XmlPullParser.TEXT:
					// Matching is exact and case-sensitive. An empty element such as <feature/>
					// yields no TEXT event, so its value is never set.
					if (preTag.equals("spaceInfo")) {
						spaceInfo=xmlparser.getText();
						ui.setSpaceInfo(spaceInfo);
						preTag = "";
					} else if (preTag.equals("businessHours")) {
						businessHours =xmlparser.getText().trim();
						ui.setBusinessHours(businessHours);
						preTag = "";
					} else if (preTag.equals("feature")) {
						feature = xmlparser.getText().trim();
						ui.setFeature(feature);
						preTag = "";
					} else if (preTag.equals("promotionActivity")) {
						promotionActivity = xmlparser.getText().trim();
						ui.setPromotionActivity(promotionActivity);
						preTag = "";
					} else if (preTag.equals("urbanLine")) {
						urbanLine = xmlparser.getText().trim();
						ui.setUrbanLine(urbanLine);
						preTag = "";
					}else if (preTag.equals("Check_File_Path")) {
						checkFilePath = xmlparser.getText().trim();
						ui.setCheckFilePath(checkFilePath);
						preTag = "";
					}else if (preTag.equals("Check_Status")) {
						checkStatus =xmlparser.getText().trim();
						ui.setCheckStatus(checkStatus);
						preTag = "";
					}else if (preTag.equals("returnCause")) {
						returnCause =xmlparser.getText().trim();
						ui.setReturnCause(returnCause);
						preTag = "";
					}else if (preTag.equals("state")) {
						state =xmlparser.getText().trim();
						ui.setState(state);
						preTag = "";
					}else if (preTag.equals("Update_Time")) {
						updateTime =xmlparser.getText().trim();
						ui.setUpdateTime(updateTime);
						preTag = "";
					}
					
					break;
				case XmlPullParser.END_TAG:
					break;
				}

				evtType = xmlparser.next();
			}

			return true;

		} catch (Exception e) {
			LogFile.v(e);
			this.rstCode= -1000;
			this.mSuc =false;
			this.desc ="数据解析失败："+e.toString();
			return false;
		}
}

}
