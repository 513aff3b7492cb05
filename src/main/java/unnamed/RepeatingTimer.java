package unnamed;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs a task on a background thread after a delay and then at a fixed rate, until cancelled.
 * Scheduling again replaces the previous task. Cancelling from inside the task is allowed.
 */
public class RepeatingTimer {

    private ScheduledExecutorService executor;

    public synchronized void schedule(Runnable task, long delay, long period, TimeUnit unit) {
        cancel();
        ScheduledThreadPoolExecutor next = new ScheduledThreadPoolExecutor(1, runnable -> {
            Thread thread = new Thread(runnable, "RepeatingTimer");
            thread.setDaemon(true);
            return thread;
        });
        next.scheduleAtFixedRate(task, delay, period, unit);
        executor = next;
    }

    public void start(Runnable task, long delay, long period, TimeUnit unit) {
        schedule(task, delay, period, unit);
    }

    /** Stops the repeats; a run in progress finishes. */
    public synchronized void cancel() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    public void stop() {
        cancel();
    }

    public synchronized boolean isRunning() {
        return executor != null;
    }
}
