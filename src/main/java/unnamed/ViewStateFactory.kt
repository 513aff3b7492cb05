/*
 * Contract for ranked, named factories that build a MainDispatcherBase from the full factory list;
 * reflection failures may propagate.
 */
package unnamed

import java.lang.reflect.InvocationTargetException

interface ViewStateFactory {

    val priority: Int

    val name: String

    @Throws(
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    fun createViewState(allFactories: List<ViewStateFactory>): MainDispatcherBase
}
