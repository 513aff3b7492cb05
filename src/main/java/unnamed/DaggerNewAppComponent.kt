package unnamed

import android.app.Application
import android.content.Context
import ru.seltetia.android.pult.application.PultApp
import ru.seltetia.android.pult.ui.screens.chat.ChatPresenter

/**
 * The [AppComponent] as Dagger would generate it, written out by hand (no annotation processor
 * runs in this build). One instance per app: the chat's repository and file storage are shared.
 */
class DaggerNewAppComponent private constructor(private val context: Context) : AppComponent {
    private val serviceModule = ServiceModule()
    private val filesStorage by lazy { FileCache(context, Logger2.getInstance()) }
    private val chatRepository by lazy {
        ApiClient(
            NetworkClient(serviceModule.provideRepository(), Logger, serviceModule.provideClock()),
            serviceModule.provideLogger(Logger),
            ChatSyncRepository(filesStorage),
            filesStorage
        )
    }

    // PultApp has no injected members.
    override fun inject(app: PultApp?) {}

    override fun getPresenterComponent(): ChatPresenterBinder = object : ChatPresenterBinder {
        override fun inject(presenter: ChatPresenter) {
            ChatPresenterInjector.setNavigator(presenter, chatRepository)
            ChatPresenterInjector.setHelper(presenter, filesStorage)
            ChatPresenterInjector.setContext(presenter, context)
        }
    }

    class Factory : AppComponent.AppComponentFactory {
        override fun create(context: Application?, baseContext: Context?): AppComponent =
            DaggerNewAppComponent(requireNotNull(baseContext ?: context))
    }

    companion object {
        @JvmStatic
        fun factory(): Factory = Factory()
    }
}
