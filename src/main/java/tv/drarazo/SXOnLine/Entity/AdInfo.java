/*
 * Holds one ad as four text values. adId and adIdType are compared as strings, so a check for "0"
 * means that text, not the number.
 */
package tv.drarazo.SXOnLine.Entity;

/**
 * 广告信息。adId "0" means the ad opens nothing; adIdType "0" video, "1" photo, other text.
 */
public class AdInfo {

	private String adId;
	private String adIdType;
	private String adTitle;
	private String adImage;

	public String getAdId() {
		return adId;
	}
	public void setAdId(String adId) {
		this.adId = adId;
	}
	public String getAdIdType() {
		return adIdType;
	}
	public void setAdIdType(String adIdType) {
		this.adIdType = adIdType;
	}
	public String getAdTitle() {
		return adTitle;
	}
	public void setAdTitle(String adTitle) {
		this.adTitle = adTitle;
	}
	public String getAdImage() {
		return adImage;
	}
	public void setAdImage(String adImage) {
		this.adImage = adImage;
	}
}
