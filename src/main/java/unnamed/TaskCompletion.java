/*
 * Runs the success callback for a finished task: under the listener's lock, it reads the current
 * listener and, if there is one, passes it the task's result.
 */
package unnamed;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

/** Hands a successful task's result to an {@link ExecutorTaskListener}'s listener, if it still has one. */
public final class TaskCompletion implements Runnable {
    public final ExecutorTaskListener taskListener;
    public final Task task;

    public TaskCompletion(ExecutorTaskListener taskListener, Task task) {
        this.taskListener = taskListener;
        this.task = task;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        // Reading and calling the listener under one lock makes them a single step for any other
        // code holding that lock.
        synchronized (ExecutorTaskListener.getLock(taskListener)) {
            OnSuccessListener listener = ExecutorTaskListener.getListener(taskListener);
            if (listener != null) {
                listener.onSuccess(task.getResult());
            }
        }
    }
}
