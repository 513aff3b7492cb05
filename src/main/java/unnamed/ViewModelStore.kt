/*
 * Keeps view models by key. Replacing one calls onCleared on the old model, and clear calls clear
 * on each model before emptying the map.
 */
package unnamed

open class ViewModelStore {

    private val viewModels: MutableMap<String, ViewModel> = mutableMapOf()

    fun clear() {
        for (viewModel in viewModels.values) {
            viewModel.clear()
        }
        viewModels.clear()
    }

    fun get(key: String): ViewModel? {
        return viewModels[key]
    }

    fun put(key: String, viewModel: ViewModel) {
        viewModels.put(key, viewModel)?.onCleared()
    }

    fun keys(): Set<String> {
        // Returns a copy, so callers cannot change the stored keys.
        return HashSet(viewModels.keys)
    }

}
