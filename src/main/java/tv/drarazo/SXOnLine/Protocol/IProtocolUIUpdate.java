/*
 * doProcess takes progress counts with an object; doOver takes the final result.
 */
package tv.drarazo.SXOnLine.Protocol;

/** 协议请求的回调，在界面线程上调用 */
public interface IProtocolUIUpdate {
	void doProcess(long cur, long total, Object obj);

	void doOver(Object rst);
}
