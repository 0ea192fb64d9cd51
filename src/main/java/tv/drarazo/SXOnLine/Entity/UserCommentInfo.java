/*
 * Holds one comment a user posted: its id, the kind, id and title of the object commented on, the
 * text and the submit time, plus paging data; values are stored as set.
 */
package tv.drarazo.SXOnLine.Entity;

public class UserCommentInfo {
		
	
	private String remarkId;			//评论ID

	private String remarkType;			//评论对象类型
	/**
	 * The target id is a String here, unlike the Integer clipId of ProductInfo, so matching the
	 * two needs a conversion.
	 */
	private String clipId;				//评论对象ID
	private String clipTitle;			//评论对象标题

	private String remarkDesc;				//评论内容
	private String commitTime;			//提交时间
	/**
	 * The paging fields are Integer and stay null until set.
	 */
	private Integer pageCount;
	private Integer currentPage;
	
	
	public String getRemarkId() {
		return remarkId;
	}
	public void setRemarkId(String remarkId) {
		this.remarkId = remarkId;
	}
	public String getClipId() {
		return clipId;
	}
	public void setClipId(String clipId) {
		this.clipId = clipId;
	}
	
	public String getRemarkType() {
		return remarkType;
	}
	
	public void setRemarkType(String remarkType) {
		this.remarkType = remarkType;
	}
	
	public String getClipTitle() {
		return clipTitle;
	}
	public void setClipTitle(String clipTitle) {
		this.clipTitle = clipTitle;
	}
	public String getCommitTime() {
		return commitTime;
	}
	public void setCommitTime(String commitTime) {
		this.commitTime = commitTime;
	}
	public Integer getCurrentPage() {
		return currentPage;
	}
	public void setCurrentPage(Integer currentPage) {
		this.currentPage = currentPage;
	}
	public Integer getPageCount() {
		return pageCount;
	}
	public void setPageCount(Integer pageCount) {
		this.pageCount = pageCount;
	}


	public String getRemarkDesc() {
		return remarkDesc;
	}
	public void setRemarkDesc(String remarkDesc) {
		this.remarkDesc = remarkDesc;
	}
	
}
