/*
 * Gives a fresh ThreadLocal with no initial value; name isn't kept.
 */
package unnamed

internal fun <T> newThreadLocal(name: Symbol): ThreadLocal<T>  = ThreadLocal<T>()
