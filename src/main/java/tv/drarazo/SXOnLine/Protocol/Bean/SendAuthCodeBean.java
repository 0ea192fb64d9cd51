package tv.drarazo.SXOnLine.Protocol.Bean;

/** 发送验证码的结果 */
public class SendAuthCodeBean extends BaseBean {
}
