/*
 * Builds the second-level type list from the id and name rows that BaseBean.readIdNames extracts.
 */
package tv.drarazo.SXOnLine.Util.Xml;

import java.util.ArrayList;

import tv.drarazo.SXOnLine.Entity.SndType;

/**
 * 二级分类列表: ResultCode, ResultDesc, then one SndType per DataInfo from id and name.
 */
public class SndTypeBean extends BaseBean {

	ArrayList<SndType> typeList = new ArrayList<SndType>();

	public ArrayList<SndType> getTypeList() {
		return typeList;
	}

	@Override
	public boolean resolveRst(String rst) {
		ArrayList<String[]> rows = readIdNames(rst);
		// On failure the previous typeList stays.
		if (rows == null)
			return false;
		// Replaced, not cleared, on each successful call.
		typeList = new ArrayList<SndType>();
		for (String[] row : rows) {
			SndType sndType = new SndType();
			sndType.setId(row[0]);
			sndType.setName(row[1]);
			typeList.add(sndType);
		}
		return true;
	}
}
