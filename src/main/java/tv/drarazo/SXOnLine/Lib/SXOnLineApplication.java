package tv.drarazo.SXOnLine.Lib;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class SXOnLineApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		GlobalData.setContext(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
