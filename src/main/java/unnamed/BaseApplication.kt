package unnamed

import android.app.Application

/** The application class the app's own (PultApp) extends. */
open class BaseApplication : Application()
