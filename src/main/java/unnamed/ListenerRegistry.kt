/*
 * Holds a single process-wide list of response handlers, wrapped for synchronized access.
 */
package unnamed

import java.util.Collections

object ListenerRegistry {
    val listeners: List<ResponseHandler> =
        Collections.synchronizedList(arrayListOf<ResponseHandler>())
}
