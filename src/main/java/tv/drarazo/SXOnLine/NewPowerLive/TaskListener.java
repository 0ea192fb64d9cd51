/*
 * Receives the first progress value together with the task that published it.
 */
package tv.drarazo.SXOnLine.NewPowerLive;

/** 后台任务的进度在界面线程上交给它 */
public interface TaskListener {
	String getName();

	void onProgressUpdate(GenericTask task, Object param);
}
