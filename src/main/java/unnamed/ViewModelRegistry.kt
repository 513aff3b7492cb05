package unnamed

import androidx.lifecycle.p
import kotlin.reflect.KClass

class ViewModelRegistry {

    @JvmField
    val entries: MutableList<ViewModelInitializer<*>> = ArrayList()

    fun <T: ViewModel> register(clazz: KClass<T>, factory: KeyValueStore.() -> T) {
        // Entries keep registration order, and build passes them in that order.
        entries += ViewModelInitializer(clazz.java, factory)
    }

    fun build(): p.b = ViewModelInitializers(*entries.toTypedArray())

}
