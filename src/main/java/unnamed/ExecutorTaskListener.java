/*
 * Relays a completed Task to a success listener on a chosen Executor. onComplete ignores tasks
 * that didn't succeed. If a listener is set, it submits a TaskCompletion for this listener and
 * task to the executor, so the listener's work runs wherever the executor runs it, not on the
 * completing thread. The static accessors expose the lock and the listener to code outside this
 * class.
 */
package unnamed;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

public final class ExecutorTaskListener<ResultT> implements ResultTask<ResultT> {

    public final Object lock = new Object();

    public final Executor executor;

    public final OnSuccessListener<? super ResultT> listener;

    public ExecutorTaskListener(Executor executor, OnSuccessListener<? super ResultT> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    public static Object getLock(ExecutorTaskListener taskListener) {
        return taskListener.lock;
    }

    public static OnSuccessListener getListener(ExecutorTaskListener taskListener) {
        return taskListener.listener;
    }

    @Override
    public final void onComplete(Task<ResultT> task) {
        // Tasks that failed or were cancelled end here, and the listener is not notified.
        if (!task.isSuccessful()) return;

        synchronized (this.lock) {
            // The null check runs under the lock shared through getLock, but the executor is
            // called outside it.
            if (this.listener == null) return;
        }

        this.executor.execute(new TaskCompletion(this, task));

    }
}
