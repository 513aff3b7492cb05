/*
 * A lock-guarded active flag and task queue let only one scheduled task be submitted at a time.
 * schedule either submits directly or queues the task, and scheduleNext, also reachable through
 * the static scheduleNextOf, dequeues the next task or clears the flag. A rejected submission
 * moves straight on to the next task. currentThread, exposed through currentThreadOf, is what
 * assertOnCurrentThread compares against.
 */
package unnamed;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.internal.Preconditions;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs scheduled runnables one after another, each on the executor it was scheduled with.
 */
@KeepForSdk
public class SerialExecutor {

   public final Object lock = new Object();
   public final Queue tasks = new ArrayDeque<>();
   /**
    * Set on a direct submission and cleared only when scheduleNext finds the queue empty.
    */
   public boolean active;
   public final AtomicReference currentThread = new AtomicReference<>();

   @KeepForSdk
   public void schedule(Executor executor, Runnable runnable) {
      synchronized (this.lock) {
         if (this.active) {
            this.tasks.add(new ExecutorTask(executor, runnable, null));
            return;
         }
         this.active = true;
      }
      // Submitted outside the lock, so the executor call, which may run the task inline, is not
      // made while holding lock.
      executeRunnable(executor, runnable);
   }

   public final void scheduleNext() {
      ExecutorTask task;
      synchronized (this.lock) {
         if (this.tasks.isEmpty()) {
            this.active = false;
            return;
         }

         task = (ExecutorTask) this.tasks.remove();
      }
      executeRunnable(task.executor, task.runnable);
   }

   public final void executeRunnable(Executor executor, Runnable runnable) {
      SerialRunnable serialRunnable = new SerialRunnable(this, runnable);

      try {
         executor.execute(serialRunnable);
      } catch (RejectedExecutionException e) {
         this.scheduleNext();
      }
   }

   public static AtomicReference currentThreadOf(SerialExecutor serialExecutor) {
      return serialExecutor.currentThread;
   }

   public static void scheduleNextOf(SerialExecutor serialExecutor) {
      serialExecutor.scheduleNext();
   }

   @KeepForSdk
   public void assertOnCurrentThread() {
      Preconditions.o(
         Thread.currentThread().equals(this.currentThread.get()));
   }
}
