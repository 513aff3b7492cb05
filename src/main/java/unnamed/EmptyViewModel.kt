package unnamed

import androidx.lifecycle.ViewModel

/**
 * Open base for screens that keep no view-model state. Subclasses add their own.
 */
open class EmptyViewModel : ViewModel() {
    //по умолчания пустая
}
