/*
 * Android Service that is also a LifecycleOwner. Each platform callback first reports to
 * ServiceLifecycleDispatcher, which turns it into lifecycle events for observers, and then runs
 * the platform code.
 */
package unnamed

import androidx.lifecycle.LifecycleOwner

import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.annotation.CallSuper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ServiceLifecycleDispatcher

public open class LifecycleService : Service(), LifecycleOwner {

    private val registry = ServiceLifecycleDispatcher(this)

    override val lifecycle: Lifecycle
        get() = registry.lifecycle

    @CallSuper
    override fun onBind(intent: Intent): IBinder? {
        // Dispatches ON_START and returns null, so no binding is offered unless a subclass
        // overrides this.
        registry.onServicePreSuperOnBind()
        return null
    }

    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    @CallSuper
    override fun onStart(intent: Intent?, startId: Int) {
        registry.onServicePreSuperOnStart()
        super.onStart(intent, startId)
    }

    @CallSuper
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // There is no dispatch here because the platform default calls onStart, which does it.
        return super.onStartCommand(intent, flags, startId)
    }

    @CallSuper
    override fun onCreate() {
        registry.onServicePreSuperOnCreate()
        super.onCreate()
    }

    @CallSuper
    override fun onDestroy() {
        registry.onServicePreSuperOnDestroy()
        super.onDestroy()
    }
}
