/*
 * Narrows LifecycleOwner so that implementers return a concrete LifecycleRegistry.
 */
package unnamed;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

@Deprecated
public interface LifecycleAwareView extends LifecycleOwner {

    LifecycleRegistry getLifecycle();

}
