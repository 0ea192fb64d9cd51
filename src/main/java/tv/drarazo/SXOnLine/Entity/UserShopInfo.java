/*
 * Holds a user's shop settings and review state as plain strings. Each starts as the empty string,
 * so getters never return null unless null is set.
 */
package tv.drarazo.SXOnLine.Entity;

/**
 * 用户商城信息实体类
 */
public class UserShopInfo {
	
	String spaceInfo = "";					//空间相关信息
	String businessHours = "";				//营业时间
	String feature = "";					//店铺特色
	String promotionActivity = "";			//促销活动
	String urbanLine = "";					//城内专线
	String checkFilePath = "";				//审核文件路径
	/**
	 * checkStatus and returnCause are stored as given; nothing here links a return cause to a
	 * particular check status.
	 */
	String checkStatus = "";				//审核状态
	String returnCause = "";				//退回原因
	/**
	 * Compare state with SHOP_STATE_OPEN or SHOP_STATE_CLOSED using equals; its empty default
	 * matches neither, so a record that was never filled in counts as neither open nor closed.
	 */
	String state = "";						//状态：1-正常，0-关闭
	String updateTime = "";					//更新时间
	
	/* 店铺状态 */
	public static final String SHOP_STATE_OPEN = "1";		//打开
	/**
	 * These constants are the only state values named in this class; setState accepts any string
	 * without checking it against them.
	 */
	public static final String SHOP_STATE_CLOSED = "0";		//关闭
	
	
	public String getSpaceInfo() {
		return spaceInfo;
	}
	public void setSpaceInfo(String spaceInfo) {
		this.spaceInfo = spaceInfo;
	}
	public String getBusinessHours() {
		return businessHours;
	}
	public void setBusinessHours(String businessHours) {
		this.businessHours = businessHours;
	}
	public String getFeature() {
		return feature;
	}
	public void setFeature(String feature) {
		this.feature = feature;
	}
	public String getPromotionActivity() {
		return promotionActivity;
	}
	public void setPromotionActivity(String promotionActivity) {
		this.promotionActivity = promotionActivity;
	}
	public String getUrbanLine() {
		return urbanLine;
	}
	public void setUrbanLine(String urbanLine) {
		this.urbanLine = urbanLine;
	}
	public String getCheckFilePath() {
		return checkFilePath;
	}
	public void setCheckFilePath(String checkFilePath) {
		this.checkFilePath = checkFilePath;
	}
	public String getCheckStatus() {
		return checkStatus;
	}
	public void setCheckStatus(String checkStatus) {
		this.checkStatus = checkStatus;
	}
	public String getReturnCause() {
		return returnCause;
	}
	public void setReturnCause(String returnCause) {
		this.returnCause = returnCause;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	
	
}
