package unnamed

/**
 * Binds a model class to the lambda that builds it with a KeyValueStore receiver.
 */
class ViewModelInitializer<T : ViewModelBase>(
    internal val clazz: Class<T>,
    internal val initializer: KeyValueStore.() -> T
)
