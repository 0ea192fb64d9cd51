/*
 * Holds one row of a fans or follow list; ids, level and page count are int, while names and other
 * values are String.
 */
package tv.drarazo.SXOnLine.Entity;

/**
 * 粉丝/关注列表项。In a fans list userId/userName are the fan; in a follow list
 * subscribedUserId/subscribedUserName are the followed account, and userSignature, userHeadUrl
 * and userLevel describe that account too. isFocus is "True" when the current user follows back.
 */
public class UserFansInfo {

	/**
	 * Int ids read 0 when never set, so a 0 cannot be told apart from a missing id.
	 */
	private int userId;
	private String userName;
	private int subscribedUserId;
	private String subscribedUserName;
	private String userSignature;
	private String userHeadUrl;
	/**
	 * userLevel is an int here, while UserSpaceInfo keeps the level as text.
	 */
	private int userLevel;
	/**
	 * Compare with equals against "True"; the comparison is case-sensitive, so "true" would not
	 * match.
	 */
	private String isFocus;
	/**
	 * pageCount is an int carried on each row and reads 0 when never set.
	 */
	private int pageCount;

	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public int getSubscribedUserId() {
		return subscribedUserId;
	}
	public void setSubscribedUserId(int subscribedUserId) {
		this.subscribedUserId = subscribedUserId;
	}
	public String getSubscribedUserName() {
		return subscribedUserName;
	}
	public void setSubscribedUserName(String subscribedUserName) {
		this.subscribedUserName = subscribedUserName;
	}
	public String getUserSignature() {
		return userSignature;
	}
	public void setUserSignature(String userSignature) {
		this.userSignature = userSignature;
	}
	public String getUserHeadUrl() {
		return userHeadUrl;
	}
	public void setUserHeadUrl(String userHeadUrl) {
		this.userHeadUrl = userHeadUrl;
	}
	public int getUserLevel() {
		return userLevel;
	}
	public void setUserLevel(int userLevel) {
		this.userLevel = userLevel;
	}
	public String getIsFocus() {
		return isFocus;
	}
	public void setIsFocus(String isFocus) {
		this.isFocus = isFocus;
	}
	public int getPageCount() {
		return pageCount;
	}
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
}
