/*
 * Lazily builds and caches one app-wide AppComponent; getAppComponent must run once before
 * requireAppComponent, which throws until then.
 */
package unnamed

import android.app.Application

/**
 * Хранилище для [AppComponent]
 */
object AppComponentHolder {

    @JvmField
    val appModule = ServiceRegistry()

    @JvmStatic
    fun getAppComponent(application: Application): AppComponent {
        // The first call builds the component and stores it; later calls return the cached one and
        // ignore their application argument.
        return appComponent ?: buildAppComponent(application).also { appComponent = it }
    }

    private var appComponent: AppComponent? = null

    fun buildAppComponent(application: Application): AppComponent {
        // Создание нового компонента
        return DaggerNewAppComponent.factory()
                .create(application, application.applicationContext)
    }

    fun requireAppComponent() = appComponent
            ?: throw UninitializedPropertyAccessException("lateinit property appComponent has not been initialized")
}
