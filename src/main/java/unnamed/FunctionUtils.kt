/*
 * Higher-order helpers that build lambdas for filtered selection, equality lookup and taking the
 * first non-null result from several functions.
 */
package unnamed

fun <T> selectFiltered(selector: (Iterable<T>) -> T, predicate: (T) -> Boolean): Iterable<T>.() -> T {
    return {
        selector(this.filter(predicate))
    }
}

fun <T, R> Array<out T>.findFirstNonNull(selector: (T) -> R?) : R? {
    this.forEach {
        // The non-local return leaves findFirstNonNull at the first non-null result and skips the
        // remaining elements.
        selector(it)?.let { return it }
    }
    return null
}

fun <Input, Output> findFirstNonNullIn(vararg functions: (Input) -> Output?) : (Input) -> Output? {
    return { arg ->
        functions.findFirstNonNull { it(arg) }
    }
}

fun <T> findEqualTo(value: T): Iterable<T>.() -> T? {
    return {
        this.firstOrNull {
            it == value
        }
    }
}
