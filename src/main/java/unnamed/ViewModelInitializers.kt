/*
 * ViewModel factory that builds a model by finding initializers registered for the requested class
 * and running them with the creation extras; with no match it throws.
 */
package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

internal class ViewModelInitializers(
    vararg val initializers: ViewModelInitializer<*>
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        var viewModel: T? = null
        // The last matching initializer wins
        for (initializer in initializers) {
            // Matching uses class equality, so an initializer for a superclass or subclass is
            // never picked.
            if (modelClass == initializer.clazz) {
                viewModel = initializer.initializer(extras) as? T
            }
        }
        return viewModel
            ?: throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")
    }

}
