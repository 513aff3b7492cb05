/*
 * Exposes the call b.I(binder) as a function object from IBinder to c.
 */
package unnamed

import android.os.IBinder
import com.yandex.metrica.identifiers.impl.b
import com.yandex.metrica.identifiers.impl.c

object YandexAdvIdMapper : (IBinder) -> c {
    override fun invoke(binder: IBinder): c {
        return b.I(binder)
    }
}
