/*
 * Holds one comment on a product: who wrote it, their head image address, the text and the time,
 * all as text for display.
 */
package tv.drarazo.SXOnLine.Entity;

/**
 * 商品评论。All fields are kept as text.
 */
public class ProductCommentInfo {

	/**
	 * userId is text here, while UserFansInfo keeps user ids as int, so convert before comparing
	 * the two.
	 */
	private String userId;
	private String userName;
	private String userHeadUrl;
	private String commentDesc;		//评论内容
	private String commentTime;		//评论时间

	public void setUserId(String userId) {
		this.userId = userId;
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
	public String getCommentDesc() {
		return commentDesc;
	}
	public void setCommentDesc(String commentDesc) {
		this.commentDesc = commentDesc;
	}
	public String getCommentTime() {
		return commentTime;
	}
	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}
}
