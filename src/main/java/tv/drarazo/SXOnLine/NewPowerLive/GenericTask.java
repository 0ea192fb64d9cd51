/*
 * Subclasses put their work in _doInBackground. Only the first value of each publishProgress call
 * reaches the listener, on the UI thread, and it is dropped while no listener is set.
 */
package tv.drarazo.SXOnLine.NewPowerLive;

import android.os.AsyncTask;

/** 后台任务：_doInBackground 发布的进度交给监听者 */
public abstract class GenericTask extends AsyncTask<TaskParams, Object, TaskResult> {

	private TaskListener mListener = null;

	protected abstract TaskResult _doInBackground(TaskParams... params);

	public void setListener(TaskListener listener) {
		mListener = listener;
	}

	@Override
	protected TaskResult doInBackground(TaskParams... params) {
		return _doInBackground(params);
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		if (mListener != null)
			mListener.onProgressUpdate(this, values[0]);
	}
}
