package unnamed;

import androidx.lifecycle.g;

/**
 * Deprecated interface that exposes its lifecycle as the androidx type g.
 */
@Deprecated
public interface LifecycleAwareView extends Owner {

    g getLifecycle();

}
