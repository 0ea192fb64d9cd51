/*
 * Holds the key, name and url of one interface as text; GlobalData.mapInterfaceUrl stores these
 * keyed by interface name.
 */
package tv.drarazo.SXOnLine.Entity;

/**
 * 接口地址：key, name and url of one server interface.
 */
public class InterfaceAddr {

	private String key;
	private String name;
	private String url;

	public void setKey(String key) {
		this.key = key;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
