/*
 * Clears the shared loading flag after a failed distance request, so a later refresh can start
 * another load.
 */
package ru.seltetia.android.pult.helper

import java.io.IOException
import ru.seltetia.android.pult.helper.OrderDistanceCache.Companion.isLoading
import unnamed.EncryptedRequest

object DistanceFailureCallback : (EncryptedRequest, IOException?) -> Unit {
    override fun invoke(req: EncryptedRequest, io: IOException?) {
        isLoading.set(false)
    }
}
