/*
 * Checked exception tied to the BaseTask it concerns, built from either a cause or a message;
 * getTask returns that task.
 */
package cmsp.sdk.exception;

import cmsp.sdk.download.BaseTask;

public class TaskException extends Exception {

	private static final long serialVersionUID = -1307812898067923891L;

	private BaseTask task = null;

	public TaskException(BaseTask task, Exception ex) {
		super(ex);
		this.task = task;
	}

	public TaskException(BaseTask task, String message) {
		super(message);
		this.task = task;
	}

	public BaseTask getTask() {
		return this.task;
	}
}
