/*
 * Phantom reference whose clean runs a cleanup action, using a shared set of registered references
 * to decide whether it still has to run.
 */
package unnamed;

import java.lang.ref.PhantomReference;
import java.lang.ref.ReferenceQueue;
import java.util.Set;

public final class ReleasePhantomReference<T> extends PhantomReference<T> implements ReferenceCleaner.Cleanable {

    public final Set<ReleasePhantomReference<?>> references;

    public final Runnable cleanup;

    @Override
    public final void clean() {
        // remove is true only for the call that removes this entry, so repeated clean calls run
        // cleanup at most once.
        if (references.remove(this)) {
            clear();
            cleanup.run();
        }
    }

    public ReleasePhantomReference(T instance, ReferenceQueue<? super T> referenceQueue, Set<ReleasePhantomReference<?>> references, Runnable cleanup, AccessMarker marker) {
        super(instance, referenceQueue);
        this.references = references;
        this.cleanup = cleanup;
    }
}
