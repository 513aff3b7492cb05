package unnamed

/**
 * Gives code that PultApp does not create (presenters) the app's component, built by
 * [AppComponentHolder.getAppComponent] in PultApp.onCreate.
 */
object AppInjector {
    @JvmStatic
    fun getAppComponent(): AppComponent = AppComponentHolder.requireAppComponent()
}
