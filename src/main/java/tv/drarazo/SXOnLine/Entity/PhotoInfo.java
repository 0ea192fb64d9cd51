/*
 * Holds one photo's file id and image address, both as text.
 */
package tv.drarazo.SXOnLine.Entity;

/**
 * 图片信息。
 */
public class PhotoInfo {

	private String fileId;
	private String photoUrl;

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}
	public String getPhotoUrl() {
		return photoUrl;
	}
	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
}
