/*
 * Holds one promotion as an id and a display name, both text.
 */
package tv.drarazo.SXOnLine.Entity;

/**
 * 活动/专题：id and display name.
 */
public class PromotionInfo {

	private String id;
	private String name;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
