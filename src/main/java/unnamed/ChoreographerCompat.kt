/*
 * Creates Handlers whose messages may be asynchronous. On Android P and newer it calls the
 * platform factory method; on older versions it uses a hidden constructor through reflection, and
 * falls back to a plain Handler. asyncHandler wraps one such handler for the main looper and is
 * built when the companion first loads.
 */
package unnamed

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.Constructor

class ChoreographerCompat private constructor() {

    companion object {

        @Volatile
        private lateinit var choreographer: Choreographer

        /**
         * Асинхронный хэндлер главного потока или null, если его не удалось создать
         */
        @JvmField
        val asyncHandler: AsyncHandlerBase? = kotlin.runCatching {
            // Any failure while creating the handler, including reflection errors, leaves
            // asyncHandler null rather than failing the class load.
            AsyncHandler(createHandler(Looper.getMainLooper(), true))
        }.getOrNull()

        @JvmStatic
        fun createHandler(looper: Looper, async: Boolean): Handler { return when {
            !async -> Handler(looper)
            else -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    val method = Handler::class.java.getDeclaredMethod(
                            "createAsync", Looper::class.java
                    )
                    return method.invoke(null, looper) as Handler
                }
                // Older versions may lack this three-argument constructor; passing true as its
                // last argument asks for asynchronous messages.
                val ctor: Constructor<Handler> = try {
                    Handler::class.java.getDeclaredConstructor(
                            Looper::class.java,
                            Handler.Callback::class.java,
                            Boolean::class.java
                    )
                } catch (throwable: NoSuchMethodException) {
                    // Too bad, just fall back to the non async version.
                    return Handler(looper)
                }
                ctor.newInstance(looper, null, true)
            }
        } }

    }

}
