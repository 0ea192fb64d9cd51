/*
 * Plain holder passed through the live flow. Live.createChannel sends the title, contact and
 * public flag and stores the session key here. LiveUpload.setLiveInfo reads the channel id, width
 * and height for the first packet, and run reads the address and port for the connection.
 */
package tv.drarazo.SXOnLine.NewPowerLive.Data;

/** 一次手机直播：频道、推流地址、会话和直播参数。频道号为 0 表示还没有频道 */
public class LiveInfo {

	private int channelId = 0;
	private String ipAddress = "";
	private int port = 0;
	/**
	 * Null until createChannel stores a session.
	 */
	private String sessionKey = null;
	/**
	 * Together with height, sent in the channel packet as channelId,width,height, e.g. 12,640,360.
	 */
	private int width = 0;
	private int height = 0;
	private String publicFlag = "1";
	private String title = "";
	private String contact = "";

	public int getChannelId() {
		return channelId;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/** "1" 公开，"0" 私有 */
	public String getPublicFlag() {
		return publicFlag;
	}

	public void setPublicFlag(String publicFlag) {
		this.publicFlag = publicFlag;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** 逗号分隔的分享手机号 */
	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}
}
