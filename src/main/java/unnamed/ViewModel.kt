package unnamed

/** A view model that a [ViewModelStore] keeps; [clear] tells it it is no longer used. */
abstract class ViewModel {
    open fun onCleared() {}

    fun clear() {
        onCleared()
    }
}
