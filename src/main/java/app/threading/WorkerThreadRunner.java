/*
 * Declares a way to run a value-returning task on a worker thread.
 */
package app.threading;

import androidx.annotation.WorkerThread;

@WorkerThread
public interface WorkerThreadRunner {
	interface Task<T> {
		T execute();
	}

	<T> T runOnWorker(Task<T> task);
}
