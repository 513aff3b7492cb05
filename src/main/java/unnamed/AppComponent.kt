/*
 * Declares an application component that injects into PultApp, gives out the ChatPresenterBinder,
 * and is created by a factory from a nullable Application and base Context.
 */
package unnamed

import android.app.Application
import android.content.Context
import ru.seltetia.android.pult.application.PultApp

interface AppComponent {

    fun inject(app: PultApp?)

    fun getPresenterComponent(): ChatPresenterBinder

    interface AppComponentFactory {
        fun create(context: Application?,
                   baseContext: Context?): AppComponent?
    }
}
