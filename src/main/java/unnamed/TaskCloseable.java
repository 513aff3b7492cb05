/*
 * Combines Closeable with a lifecycle listener whose close runs on ON_DESTROY, alongside two calls
 * that return Task results.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.gms.tasks.Task;

import java.io.Closeable;

public interface TaskCloseable extends Closeable, LifecycleListener {

	Task<String> requestToken(String target);

	Task<Void> clearData();

	@Override
	@OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
	void close();
}
