/*
 * Runs tasks against a resource that a subclass initializes and releases, and counts its active
 * users. acquire raises the count; runTask and releaseAsync require it to be above zero and push
 * their work through one TaskQueue. The first task run while the resource is uninitialized calls
 * initialize. The release that brings the count to zero calls releaseResources and marks the
 * resource uninitialized again, so the next task initializes it anew.
 */
package unnamed;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.mlkit_common.zzma;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.common.sdkinternal.TaskQueue;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

@KeepForSdk
public abstract class ResourceTaskRunner {
    /**
     * True between a successful initialize and the release that drops activeCount to zero.
     */
    public final AtomicBoolean initialized = new AtomicBoolean(false);
    @KeepForSdk
    public final TaskQueue taskExecutor = new TaskQueue();
    /**
     * Number of acquire calls not yet matched by a completed release.
     */
    public final AtomicInteger activeCount = new AtomicInteger(0);

    @KeepForSdk
    public abstract void initialize() throws MlKitException;

    @KeepForSdk
    public void acquire() {
        activeCount.incrementAndGet();
    }

    @KeepForSdk
    public boolean isInitialized() {
        return initialized.get();
    }

    @KeepForSdk
    public <T> Task<T> runTask(Executor executor, Callable<T> callable, CancellationToken callback) {
        // Fails with IllegalStateException when acquire has not been called or every acquire has
        // already been released.
        Preconditions.checkState(activeCount.get() > 0);
        if (callback.isCancellationRequested()) {
            return Tasks.forCanceled();
        }
        CancellationTokenSource cancellationTokenSource = new CancellationTokenSource();
        // The completion source is tied to the new token, so cancelling cancellationTokenSource
        // cancels the returned task.
        TaskCompletionSource taskCompletionSource = new TaskCompletionSource(cancellationTokenSource.getToken());
        taskExecutor.submit(new TaskRunnable(executor, callback, cancellationTokenSource, taskCompletionSource), () -> raise(callback, cancellationTokenSource, callable, taskCompletionSource));
        return taskCompletionSource.getTask();
    }

    @KeepForSdk
    public abstract void releaseResources();

    @KeepForSdk
    public void release(Executor executor) {
        releaseAsync(executor);
    }

    @KeepForSdk
    public Task<Void> releaseAsync(Executor executor) {
        Preconditions.checkState(activeCount.get() > 0);
        TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
        taskExecutor.submit(executor, () -> completeRelease(taskCompletionSource));
        return taskCompletionSource.getTask();
    }

    // Initializes lazily, runs the callable and reports its result unless cancelled
    private void raise(CancellationToken cancellationToken, CancellationTokenSource cancellationTokenSource, Callable callable, TaskCompletionSource taskCompletionSource) {
        if (cancellationToken.isCancellationRequested()) {
            cancellationTokenSource.cancel();
            return;
        }
        try {
            Object obj;
            try {
                // initialized is set only after initialize returns, so a throwing initialize
                // leaves it false and the next task tries again.
                if (!this.initialized.get()) {
                    initialize();
                    this.initialized.set(true);
                }
                if (cancellationToken.isCancellationRequested()) {
                    cancellationTokenSource.cancel();
                    return;
                }
                obj = callable.call();
            } catch (RuntimeException runtimeException) {
                // Runtime failures from initialize or the callable are wrapped in an
                // MlKitException with code 13; checked exceptions reach the outer catch unwrapped.
                throw new MlKitException("Internal error has occurred when executing ML Kit tasks", 13, runtimeException);
            }
            if (cancellationToken.isCancellationRequested()) {
                cancellationTokenSource.cancel();
                return;
            }
            taskCompletionSource.setResult(obj);
        } catch (Exception e) {
            // Cancellation wins over failure too: a cancelled request cancels the task rather than
            // reporting the exception.
            if (cancellationToken.isCancellationRequested()) {
                cancellationTokenSource.cancel();
                return;
            }
            taskCompletionSource.setException(e);
        }
    }

    private void completeRelease(TaskCompletionSource taskCompletionSource) {
        int remaining = this.activeCount.decrementAndGet();
        Preconditions.checkState(remaining >= 0);
        // Example: after two acquire calls, the first release leaves remaining at 1 and keeps the
        // resource; the second reaches 0 and releases it.
        if (remaining == 0) {
            releaseResources();
            this.initialized.set(false);
        }
        zzma.zza();
        taskCompletionSource.setResult(null);
    }
}
