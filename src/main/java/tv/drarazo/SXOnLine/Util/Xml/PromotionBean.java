/*
 * Builds the promotion list from the id and name rows that BaseBean.readIdNames extracts from a
 * result.
 */
package tv.drarazo.SXOnLine.Util.Xml;

import java.util.ArrayList;

import tv.drarazo.SXOnLine.Entity.PromotionInfo;

/**
 * 活动/专题列表: ResultCode, ResultDesc, then one PromotionInfo per DataInfo from id and name.
 */
public class PromotionBean extends BaseBean {

	ArrayList<PromotionInfo> promotions = new ArrayList<PromotionInfo>();

	public ArrayList<PromotionInfo> getPromotions() {
		return promotions;
	}

	@Override
	public boolean resolveRst(String rst) {
		ArrayList<String[]> rows = readIdNames(rst);
		// A failed read leaves the previous list in place.
		if (rows == null)
			return false;
		// A new list per call, so lists handed out earlier keep their old rows.
		promotions = new ArrayList<PromotionInfo>();
		for (String[] row : rows) {
			PromotionInfo promotionInfo = new PromotionInfo();
			promotionInfo.setId(row[0]);
			promotionInfo.setName(row[1]);
			promotions.add(promotionInfo);
		}
		return true;
	}
}
