/*
 * Holds one merchant type's id; GlobalData.mapTypeListUrl stores these keyed by display name.
 */
package tv.drarazo.SXOnLine.Entity;

/**
 * 商户类型：fstId is the first-level type id sent when registering a merchant.
 */
public class InfoTypeAddr {

	private String fstId;

	public String getFstId() {
		return fstId;
	}
	public void setFstId(String fstId) {
		this.fstId = fstId;
	}
}
