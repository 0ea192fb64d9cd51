/*
 * Plain holder for one live channel entry: channel name, play URL, provider picture, provider name
 * and position, and viewer count, all stored as strings exactly as set.
 */
package tv.drarazo.SXOnLine.Entity;

public class LivePlayInfo {

	private String channelName;
	private String playUrl;
	private String providerPic;
	private String providerName;
	private String providerPos;
	/**
	 * Kept as a string, so sorting or arithmetic on it needs parsing first; like every field here
	 * it is null until set.
	 */
	private String viewerCount;
	
	public String getPlayUrl() {
		return playUrl;
	}
	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}
	public String getProviderPic() {
		return providerPic;
	}
	public void setProviderPic(String providerPic) {
		this.providerPic = providerPic;
	}
	
	public String getProviderName() {
		return providerName;
	}
	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}
	public String getProviderPos() {
		return providerPos;
	}
	public void setProviderPos(String providerPos) {
		this.providerPos = providerPos;
	}
	public String getViewerCount() {
		return viewerCount;
	}
	public void setViewerCount(String viewerCount) {
		this.viewerCount = viewerCount;
	}
	
	public String getChannelName() {
		return channelName;
	}
	
	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}
	
}
