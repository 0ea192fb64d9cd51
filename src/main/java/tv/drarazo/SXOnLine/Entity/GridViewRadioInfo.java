/*
 * Holds one choice for GridViewRadioAdapter, and checked starts false. Nothing here clears the
 * other items, so keeping a single choice checked is up to the caller.
 */
package tv.drarazo.SXOnLine.Entity;

/**
 * 单选网格的一项：id, title and whether it is checked.
 */
public class GridViewRadioInfo {

	private String id;
	private String title;
	private boolean checked;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
