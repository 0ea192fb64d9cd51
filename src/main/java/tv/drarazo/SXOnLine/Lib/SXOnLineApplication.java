/*
 * At process start this stores the context in GlobalData, then initializes the image loader with
 * defaults and creates the static WeChat API handle, registered under the app id from GlobalData's
 * config.
 */
package tv.drarazo.SXOnLine.Lib;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class SXOnLineApplication extends Application {

	/** 微信接口 */
	public static IWXAPI api;

	@Override
	public void onCreate() {
		super.onCreate();
		GlobalData.setContext(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		api = WXAPIFactory.createWXAPI(this, GlobalData.getConfig().getWXAppId());
		api.registerApp(GlobalData.getConfig().getWXAppId());
	}
}
