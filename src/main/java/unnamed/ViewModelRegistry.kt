/*
 * Collects ViewModel initializers through register, and build then turns the list into one
 * ViewModelProvider.Factory.
 */
package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

class ViewModelRegistry {

    @JvmField
    val entries: MutableList<ViewModelInitializer<*>> = ArrayList()

    fun <T: ViewModel> register(clazz: KClass<T>, factory: CreationExtras.() -> T) {
        entries += ViewModelInitializer(clazz.java, factory)
    }

    /**
     * Copies entries into a new array, so registrations made after build do not reach the returned
     * factory.
     */
    fun build(): ViewModelProvider.Factory = ViewModelInitializers(*entries.toTypedArray())

}
