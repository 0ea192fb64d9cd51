/*
 * Holds one upcoming live broadcast as text values, so it can be handed whole to another screen.
 */
package tv.drarazo.SXOnLine.Entity;

import java.io.Serializable;

/**
 * 直播预告。Serializable, so it can travel in an Intent extra; startTime is text in
 * yyyy/MM/dd HH:mm:ss form.
 */
public class LivePrepareInfo implements Serializable {

	/**
	 * Fixed explicitly, so the serialized id does not change when members are added. Changing a
	 * field's type still stops older data from being read.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * liveId is text here, unlike the int id in LiveInfo.
	 */
	private String liveId;
	private String liveTitle;
	private String userName;
	private String startTime;
	private String liveDescribe;

	public void setLiveId(String liveId) {
		this.liveId = liveId;
	}
	public String getLiveTitle() {
		return liveTitle;
	}
	public void setLiveTitle(String liveTitle) {
		this.liveTitle = liveTitle;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getLiveDescribe() {
		return liveDescribe;
	}
	public void setLiveDescribe(String liveDescribe) {
		this.liveDescribe = liveDescribe;
	}
}
