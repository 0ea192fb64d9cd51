package tv.drarazo.SXOnLine.Protocol.Bean;

/** 协议结果：ResultCode 为 0 表示成功，ResultDesc 为说明 */
public class BaseBean extends tv.drarazo.SXOnLine.Util.Xml.BaseBean {
}
