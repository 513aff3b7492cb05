/*
 * Returns the owner's default creation extras when it provides a default factory, otherwise
 * CreationExtras.Empty.
 */
package unnamed

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

fun ViewModelStoreOwner.getViewModelExtras(): CreationExtras {
    return when (this) {
        is HasDefaultViewModelProviderFactory -> this.defaultViewModelCreationExtras
        else -> CreationExtras.Empty
    }
}
