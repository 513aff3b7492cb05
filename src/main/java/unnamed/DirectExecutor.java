/*
 * Executor that runs each task synchronously on the calling thread.
 */
package unnamed;

import java.util.concurrent.Executor;

public class DirectExecutor implements Executor {
    @Override
    public void execute(Runnable runnable) {
        runnable.run();
    }
}
