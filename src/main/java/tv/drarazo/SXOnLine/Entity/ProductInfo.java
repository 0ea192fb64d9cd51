/*
 * Flat record for one listed clip, together with its owner and the paging state of the list it
 * came from; it only stores and returns values, with no validation or conversion.
 */
package tv.drarazo.SXOnLine.Entity;

public class ProductInfo{

	/**
	 * Numeric fields use Integer rather than int, so they stay null until set, and unboxing an
	 * unset one into an int throws NullPointerException.
	 */
	private Integer userId;
	private String userHeadUrl;
	private Integer clipId;
	private String clipTitle;
	private String clipPicUrl;
	private String clipVideoPicUrl;
	private String clipStatus;
	
	
	/**
	 * 更新时间
	 */
	private String clipUpdateTime;
	/**
	 * 商品价格
	 */
	private String  clipPrice;
	
	/**
	 * 商品收藏数
	 */
	private Integer clipFavoriteCount;
	/**
	 * 商品评论数
	 */
	private Integer clipRemarkCount;
	/**
	 * A string, not a boolean, so callers must compare text, and null means it was never set.
	 */
	private String isFavorite;//是否已经收藏
	/**
	 * 点击数
	 */
	private Integer clipTotalClicks;
	/**
	 * 商品简介
	 */
	private String clipText;
	/**
	 * 分页信息
	 */
	private Integer pageCount;
	/**
	 * 当前页
	 */
	private Integer currentPage;
	/**
	 * 类型
	 */
	private Integer clipType;
	/**
	 * sndlvlId is an Integer while fstlvlId below is a String, so comparing or passing the two
	 * together needs a conversion.
	 */
	private Integer sndlvlId;
	private String sndlvlDesc;
	private Integer fileId;
	private String fstlvlId;
	private String userAddress;
	private String userLevel;
	
	
	
	public Integer getClipId() {
		return clipId;
	}
	public void setClipId(Integer clipId) {
		this.clipId = clipId;
	}
	
	public String getClipTitle() {
		return clipTitle;
	}
	public void setClipTitle(String clipTitle) {
		this.clipTitle = clipTitle;
	}
	/**
	 * Counts are Integer, so a missing count returns null rather than 0; guard against null before
	 * showing or adding it.
	 */
	public Integer getClipFavoriteCount() {
		return clipFavoriteCount;
	}
	public void setClipFavoriteCount(Integer clipFavoriteCount) {
		this.clipFavoriteCount = clipFavoriteCount;
	}
	public Integer getClipRemarkCount() {
		return clipRemarkCount;
	}
	public void setClipRemarkCount(Integer clipRemarkCount) {
		this.clipRemarkCount = clipRemarkCount;
	}
	public String getClipUpdateTime() {
		return clipUpdateTime;
	}
	public void setClipUpdateTime(String clipUpdateTime) {
		this.clipUpdateTime = clipUpdateTime;
	}
	public Integer getClipType() {
		return clipType;
	}
	public void setClipType(Integer clipType) {
		this.clipType = clipType;
	}
	
	public String getClipPicUrl() {
		return clipPicUrl;
	}
	public void setClipPicUrl(String clipPicUrl) {
		this.clipPicUrl = clipPicUrl;
	}
	public String getClipVideoPicUrl() {
		return clipVideoPicUrl;
	}
	public void setClipVideoPicUrl(String clipVideoPicUrl) {
		this.clipVideoPicUrl = clipVideoPicUrl;
	}
	
	public Integer getUserId() {
		return userId;
	}
	public void setUserId(Integer userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	/**
	 * userName is declared here among the accessors but is an ordinary private field like the
	 * others, null until setUserName runs.
	 */
	private String userName;
	public String getUserHeadUrl() {
		return userHeadUrl;
	}
	public void setUserHeadUrl(String userHeadUrl) {
		this.userHeadUrl = userHeadUrl;
	}
	public String getClipText() {
		return clipText;
	}
	public void setClipText(String clipText) {
		this.clipText = clipText;
	}
	public Integer getClipTotalClicks() {
		return clipTotalClicks;
	}
	public void setClipTotalClicks(Integer clipTotalClicks) {
		this.clipTotalClicks = clipTotalClicks;
	}
	/**
	 * pageCount and currentPage are paging data stored on each item rather than on the list;
	 * nothing here requires currentPage to be at most pageCount.
	 */
	public Integer getPageCount() {
		return pageCount;
	}
	public void setPageCount(Integer pageCount) {
		this.pageCount = pageCount;
	}
	public Integer getCurrentPage() {
		return currentPage;
	}
	public void setCurrentPage(Integer currentPage) {
		this.currentPage = currentPage;
	}
	public String getSndlvlDesc() {
		return sndlvlDesc;
	}
	public void setSndlvlDesc(String sndlvlDesc) {
		this.sndlvlDesc = sndlvlDesc;
	}
	public Integer getSndlvlId() {
		return sndlvlId;
	}
	public void setSndlvlId(Integer sndlvlId) {
		this.sndlvlId = sndlvlId;
	}
	public Integer getFileId() {
		return fileId;
	}
	public void setFileId(Integer fileId) {
		this.fileId = fileId;
	}
	public String getUserAddress() {
		return userAddress;
	}
	public void setUserAddress(String userAddress) {
		this.userAddress = userAddress;
	}
	public String getClipStatus() {
		return clipStatus;
	}
	public void setClipStatus(String clipStatus) {
		this.clipStatus = clipStatus;
	}
	public String getFstlvlId() {
		return fstlvlId;
	}
	public void setFstlvlId(String fstlvlId) {
		this.fstlvlId = fstlvlId;
	}
	public String getIsFavorite() {
		return isFavorite;
	}
	public void setIsFavorite(String isFavorite) {
		this.isFavorite = isFavorite;
	}
	public String getUserLevel() {
		return userLevel;
	}
	public void setUserLevel(String userLevel) {
		this.userLevel = userLevel;
	}
	/**
	 * Returns the price text as stored, with no currency or number formatting applied.
	 */
	public String getClipPrice() {
		return clipPrice;
	}
	public void setClipPrice(String clipPrice) {
		this.clipPrice = clipPrice;
	}
}
