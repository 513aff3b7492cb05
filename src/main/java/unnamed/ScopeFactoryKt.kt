package unnamed

/**
 * Создание [Completable] с родительским [Job].
 *
 * @param parent Родительский [Job]
 */
fun <T> createScope(parent: Job? = null): Completable<T> = DeferredCompletion(parent)
