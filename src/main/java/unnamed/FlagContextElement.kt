/*
 * Coroutine context element holding one mutable boolean, found in a context under its companion
 * Key and starting as false.
 */
package unnamed

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.JvmField

@PublishedApi
internal class FlagContextElement : AbstractCoroutineContextElement(Key) {
    @JvmField
    var enabled = false

    companion object Key : CoroutineContext.Key<FlagContextElement>
}
