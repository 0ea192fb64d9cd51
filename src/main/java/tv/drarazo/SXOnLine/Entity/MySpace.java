/*
 * Fetches the user's space data and passes it to a callback: getUserSpaceInfo starts the request
 * and the spaceInfo listener forwards the parsed bean to event, so event must be assigned before
 * the call.
 */
package tv.drarazo.SXOnLine.Entity;

import java.io.Serializable;

import tv.drarazo.SXOnLine.Lib.ConfigInfo;
import tv.drarazo.SXOnLine.Lib.LogFile;
import tv.drarazo.SXOnLine.Lib.MyTools;
import tv.drarazo.SXOnLine.Protocol.IProtocolUIUpdate;
import tv.drarazo.SXOnLine.Protocol.ShaoXingInfo;
import tv.drarazo.SXOnLine.Util.Xml.UserSpaceInfoBean;

public class MySpace implements Serializable {

	private static final long serialVersionUID = -413658544271708590L;

	public interface MySpaceDataEvent extends Serializable {
		void onUpdateSpace(UserSpaceInfoBean user);
	};
	
	//处理获取到的个人信息
	public MySpaceDataEvent event = null;
	
	public String getUserSpaceInfo(){
		// An empty endpoint stops here with an error message; otherwise the empty return means the
		// request was started, not that data has arrived.
		String interfaceUrl = ConfigInfo.Link_BlogInfo;
		if (MyTools.isEmpty(interfaceUrl)) {
			return "找不到接口地址";
		}
		ShaoXingInfo bi = new ShaoXingInfo(interfaceUrl);
		bi.getUserSpace(spaceInfo);
		return "";
	}
			
	IProtocolUIUpdate spaceInfo = new IProtocolUIUpdate() {

		@Override
		public void doProcess(long curretnLength, long totalLength, Object arg) {
		}

		@Override
		public void doOver(Object obj) {
			// A result of another type throws ClassCastException; a null or failed bean is logged
			// but still forwarded, so onUpdateSpace must handle both.
			UserSpaceInfoBean _user = (UserSpaceInfoBean) obj;
			if (_user == null || !_user.isSuc()) {
				LogFile.v("获取个人信息失败:" + (_user == null ? "null" : _user.getDesc()));
			}
			if(event != null)
				event.onUpdateSpace(_user);
		}
	};

	
	
}
