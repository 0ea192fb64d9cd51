/*
 * Parses the login reply into a UserInfo held in mUser. resolveRst sets mSuc, lets parseResultInfo
 * judge the reply, and only if mSuc is still true walks the XML, filling result fields and user
 * fields from the text after each tag. A non-zero ResultCode clears mSuc but parsing goes on. Once
 * the loop ends the method returns true, so callers read mSuc or rstCode for the server verdict. A
 * parse exception sets rstCode to -1000 and writes a desc message.
 */
package tv.drarazo.SXOnLine.Util.Xml;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tv.drarazo.SXOnLine.Entity.UserInfo;
import tv.drarazo.SXOnLine.Lib.GlobalData;
import tv.drarazo.SXOnLine.Lib.LogFile;
import tv.drarazo.SXOnLine.Lib.MyTools;

/**
 * 获取登陆结果
 * 
 * 
 */
public class LoginBean extends BaseBean {	

	UserInfo mUser = null;	
	
	public UserInfo getmUser() {
		return mUser;
	}

	public void setmUser(UserInfo mUser) {
		this.mUser = mUser;
	}

	@Override
	public boolean resolveRst(String rst) {		
	    mSuc = true;
	    parseResultInfo(rst);
	    
	    if (mSuc){
    		String xmlstr = rst;
		    try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser xmlparser = factory.newPullParser();
				xmlparser.setInput(new StringReader(xmlstr));
				int evtType=xmlparser.getEventType();
				// An mUser set through setmUser is filled in place rather than replaced.
				if (mUser==null) mUser = new UserInfo();
				// The password is copied from the global user before parsing, because none of the
				// tags handled below sets it.
				mUser.setPassword(GlobalData.getUserInfo().getPassword());
				String preTag = "";
				while(evtType!=XmlPullParser.END_DOCUMENT){
			    	 switch(evtType){
						case XmlPullParser.START_TAG: {
		                 String tag = xmlparser.getName();			                 
		                 preTag = tag;
		                 
						break;
						}
						case XmlPullParser.END_TAG: {
						 String tag = xmlparser.getName(); 						   
				
						break;
						}
						case XmlPullParser.TEXT: {
						String tag = preTag;			
						
						if (tag.equals("ResultCode")){
							rstCode = Integer.parseInt(xmlparser.getText().trim());							
							if (rstCode!=0) mSuc = false;
							preTag = "";
						}else if (tag.equals("ResultDesc")) {
							rstStr = xmlparser.getText().trim();
							desc = rstStr;
							preTag = "";
						}else if (tag.equals("UserId")) {
							mUser.setUserID(xmlparser.getText().trim());
							preTag = "";
						}else if (tag.equals("LoginId")) {
							mUser.setLoginId(xmlparser.getText().trim());
							preTag = "";
						}else if (tag.equals("UserName")) {
							mUser.setUserName(xmlparser.getText().trim());
							// The UserName text fills both the user name and the nick name.
							mUser.setNickName(xmlparser.getText().trim());
							preTag = "";
						}else if (tag.equals("Sex")) {
							mUser.setSex(xmlparser.getText().trim());
							preTag = "";
						}else if (tag.equals("SessionKey")) {
							mUser.setSessionKey(xmlparser.getText().trim());
							preTag = "";
						}else if (tag.equals("ASP.NET_SessionId")) {
							mUser.setSessionID(xmlparser.getText().trim());
							preTag = "";
						}else if (tag.equals("GroupOrder")){
							String go = xmlparser.getText().trim();
							// An empty GroupOrder is skipped; a non-numeric one throws and ends in
							// the catch below.
							if (!MyTools.isEmpty(go))
								mUser.setGroupOrder(Integer.parseInt(go));
							preTag = "";
						}else if (tag.equals("Signature")){
							mUser.setSignature(xmlparser.getText().trim());
							preTag = "";
						}
						
						break;
						}
			    	 }
			    	 
			    	 evtType=xmlparser.next();
			     }
				return true;
				
            }catch (Exception e){
            	LogFile.v(e);
            	rstCode = -1000;
				mSuc = false;
				desc = "数据解析失败：" + e.toString(); 
            }    		
	    }
	    return mSuc;
	}

}
