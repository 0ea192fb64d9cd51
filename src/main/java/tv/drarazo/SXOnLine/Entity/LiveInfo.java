/*
 * Holds one live channel list entry: two ids as int, text for title, time, picture and user, and
 * three counts boxed as Integer.
 */
package tv.drarazo.SXOnLine.Entity;

/**
 * 直播频道列表项。The three counts are kept as Integer objects, null until set.
 */
public class LiveInfo {

	/**
	 * liveId and userId are plain int and read 0 until set.
	 */
	private int liveId;
	private String liveTitle;
	/**
	 * The count setters take an int and box it, so a getter returns null only when its setter was
	 * never called. Unboxing that null into an int throws NullPointerException.
	 */
	private Integer liveFavoriteCount;
	private Integer liveRemarkCount;
	private Integer liveTotalClicks;
	/**
	 * The update time is kept as text and never parsed here.
	 */
	private String liveUpdateTime;
	private String livePicUrl;
	private String userName;
	private String userHeadUrl;
	private int userId;

	public int getLiveId() {
		return liveId;
	}
	public void setLiveId(int liveId) {
		this.liveId = liveId;
	}
	public String getLiveTitle() {
		return liveTitle;
	}
	public void setLiveTitle(String liveTitle) {
		this.liveTitle = liveTitle;
	}
	public Integer getLiveFavoriteCount() {
		return liveFavoriteCount;
	}
	public void setLiveFavoriteCount(int liveFavoriteCount) {
		this.liveFavoriteCount = liveFavoriteCount;
	}
	public Integer getLiveRemarkCount() {
		return liveRemarkCount;
	}
	public void setLiveRemarkCount(int liveRemarkCount) {
		this.liveRemarkCount = liveRemarkCount;
	}
	public Integer getLiveTotalClicks() {
		return liveTotalClicks;
	}
	public void setLiveTotalClicks(int liveTotalClicks) {
		this.liveTotalClicks = liveTotalClicks;
	}
	public void setLiveUpdateTime(String liveUpdateTime) {
		this.liveUpdateTime = liveUpdateTime;
	}
	public String getLivePicUrl() {
		return livePicUrl;
	}
	public void setLivePicUrl(String livePicUrl) {
		this.livePicUrl = livePicUrl;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserHeadUrl() {
		return userHeadUrl;
	}
	public void setUserHeadUrl(String userHeadUrl) {
		this.userHeadUrl = userHeadUrl;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
}
