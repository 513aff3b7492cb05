package unnamed;

import com.google.android.gms.tasks.Task;

/** A listener told once a task completes ({@link ExecutorTaskListener}, queued by {@link ListenerQueue}). */
public interface ResultTask<ResultT> {
    void onComplete(Task<ResultT> task);
}
