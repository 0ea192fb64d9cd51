/*
 * Holds the profile that BlogSpaceActivity shows for one space. Status and group keep their coded
 * text values.
 */
package tv.drarazo.SXOnLine.Entity;

/**
 * 用户空间信息。Every value is text, counts included, so they can go straight into setText.
 */
public class UserSpaceInfo {

	private String userStatus;		//状态：1-正常
	private String groupOrder;		//1-商户，2-普通用户
	private String spaceHeadUrl;		//头像
	private String spaceName;		//昵称
	private String spaceSignature;		//签名
	/**
	 * The counts are String because TextView.setText(int) would treat a number as a string
	 * resource id. A text such as "12" is shown as is.
	 */
	private String publishcount;		//发布数
	private String fans;		//粉丝数
	private String focus;		//关注数
	private String favorite;		//收藏数
	private String userLevel;		//等级

	/**
	 * Status and group order are compared as text, for example "1" rather than 1.
	 */
	public String getUserStatus() {
		return userStatus;
	}
	public void setUserStatus(String userStatus) {
		this.userStatus = userStatus;
	}
	public String getGroupOrder() {
		return groupOrder;
	}
	public void setGroupOrder(String groupOrder) {
		this.groupOrder = groupOrder;
	}
	public String getSpaceHeadUrl() {
		return spaceHeadUrl;
	}
	public void setSpaceHeadUrl(String spaceHeadUrl) {
		this.spaceHeadUrl = spaceHeadUrl;
	}
	public String getSpaceName() {
		return spaceName;
	}
	public void setSpaceName(String spaceName) {
		this.spaceName = spaceName;
	}
	public String getSpaceSignature() {
		return spaceSignature;
	}
	public void setSpaceSignature(String spaceSignature) {
		this.spaceSignature = spaceSignature;
	}
	public String getPublishcount() {
		return publishcount;
	}
	public void setPublishcount(String publishcount) {
		this.publishcount = publishcount;
	}
	public String getFans() {
		return fans;
	}
	public void setFans(String fans) {
		this.fans = fans;
	}
	public String getFocus() {
		return focus;
	}
	public void setFocus(String focus) {
		this.focus = focus;
	}
	public String getFavorite() {
		return favorite;
	}
	public void setFavorite(String favorite) {
		this.favorite = favorite;
	}
	/**
	 * BlogSpaceActivity runs Integer.parseInt on this, so it must be integer text. For example,
	 * "2" shows icon v2, and anything outside 1 to 4 shows v5.
	 */
	public String getUserLevel() {
		return userLevel;
	}
	public void setUserLevel(String userLevel) {
		this.userLevel = userLevel;
	}
}
