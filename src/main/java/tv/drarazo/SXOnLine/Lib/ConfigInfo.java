/*
 * Builds every server link once from Link_Host as static strings. Instance methods supply live,
 * video and WeChat OAuth settings, and GlobalData holds the one shared instance.
 */
package tv.drarazo.SXOnLine.Lib;

/**
 * 接口地址与运行配置。所有链接都由一个服务器地址拼出，默认为本机回环地址；
 * 系统属性 sxonline.base 可以改变它。
 */
public class ConfigInfo {

	/** 服务器地址，以"/"结尾 */
	public static String Link_Host = System.getProperty("sxonline.base", "http://127.0.0.1:18080/");

	/**
	 * Static fields initialize top to bottom, so each link is fixed from Link_Host when the class
	 * loads and assigning Link_Host later changes none of them. The methods below, by contrast,
	 * read Link_Base at call time.
	 */
	public static String Link_Base = Link_Host;
	public static String Link_PowerInterface = Link_Host + "PowerInterface/";
	public static String Link_Base_Preview = Link_Host + "Preview/";
	public static String Link_Login = Link_Base + "Login.aspx";
	public static String Link_BlogInfo = Link_Base + "BlogInfo.aspx";
	public static String Link_Regist = Link_Base + "UserReg.aspx";
	public static String Link_BlogUserInfoSubmit = Link_Base + "BlogUserInfoSubmit.aspx";
	public static String Link_ClientUpdate = Link_Base + "ClientUpdate.aspx";
	public static String Link_SndType = Link_PowerInterface + "PowerClient.aspx?action=GetSndType";
	public static String Link_Promotion = Link_PowerInterface + "PowerClient.aspx?action=GetPromotion";
	public static String Link_Publish_Text = Link_PowerInterface + "PowerClient.aspx?action=PublishText";
	public static String Link_Upload = Link_PowerInterface + "PowerClient.aspx?action=UploadClip";
	public static String Link_LiveViewerCount = Link_Base + "LiveViewerCount.aspx";

	/** 正式服务器为true，测试服务器(本机的后台替身)显示更多统计 */
	public boolean isRelease() {
		// The check is by prefix, so a loopback base with any port counts as a test server.
		return !Link_Host.startsWith("http://127.0.0.1");
	}

	/** 直播接口地址 */
	public String getLiveUrl() {
		return Link_Base + "Live/";
	}

	/** 观看直播的网页 */
	public String getLiveShareUrl() {
		return Link_Base + "LiveShare.aspx";
	}

	/**
	 * These are fixed values; every call returns 15 and 640, and there is no override.
	 */
	public int getVideoFps() {
		return 15;
	}

	public int getVideoWidth() {
		return 640;
	}

	public String getWXOauthUrl() {
		return "https://api.weixin.qq.com/sns/oauth2/access_token";
	}

	public String getWXAppId() {
		return "YOUR_WX_APP_ID";
	}

	public String getWXAppSecret() {
		return "YOUR_WX_APP_SECRET";
	}
}
