/*
 * A checked exception that carries only a message.
 */
package tv.drarazo.SXOnLine.Http;

/** 取参数或请求结果时的错误 */
public class HttpException extends Exception {

	public HttpException(String msg) {
		super(msg);
	}
}
