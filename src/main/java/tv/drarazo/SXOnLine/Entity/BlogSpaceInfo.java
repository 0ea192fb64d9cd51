/*
 * Wraps a single UserSpaceInfo; BlogSpaceActivity gets it from the parsed profile answer and reads
 * only that.
 */
package tv.drarazo.SXOnLine.Entity;

/**
 * 个人空间信息，包含用户空间信息。
 */
public class BlogSpaceInfo {

	private UserSpaceInfo userSpaceInfo;

	public UserSpaceInfo getUserSpaceInfo() {
		return userSpaceInfo;
	}
	public void setUserSpaceInfo(UserSpaceInfo userSpaceInfo) {
		this.userSpaceInfo = userSpaceInfo;
	}
}
