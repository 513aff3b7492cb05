/*
 * Mutable holder pairing a task's callback, executor and priority; the public fields default to
 * null, null and 0 until assigned, and the getters return them as set.
 */
package unnamed;

import java.util.concurrent.Executor;

public class TaskConfig {
    public TaskCallback callback;
    public Executor executor;
    public int priority;

    public Executor getExecutor() {
        return this.executor;
    }

    public TaskCallback getCallback() {
        return this.callback;
    }

    public int getPriority() {
        return this.priority;
    }
}
