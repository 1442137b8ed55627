/*
 * AsyncTask base with no input, Integer progress and no result, where subclasses record a
 * background failure in error and carry an integer type tag.
 */
package cmsp.sdk.download;

import android.os.AsyncTask;

import cmsp.sdk.util.Pair;

import java.util.List;

public abstract class BaseTask extends AsyncTask<Void, Integer, Void> {

	protected Exception error = null;
	private int type;
	public int getType() {
		return type;
	}
	
	
	protected BaseTask(int type) {
		this();
		this.type = type;
	}
	
	protected BaseTask() {
	}
	
	public void cancelTask() {
		// Skips finished or already cancelled tasks; otherwise cancels and interrupts a running
		// thread.
		if (getStatus() != AsyncTask.Status.FINISHED && !isCancelled()) {
			boolean mayInterruptIfRunning = true;
			cancel(mayInterruptIfRunning);
		}
	}
	
	public abstract List<Pair<String, String>> describe();
}
