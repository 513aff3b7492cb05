/*
 * Successful network result that also records a cache flag and a creation timestamp, which
 * defaults to -1.
 */
package unnamed

open class CachedSuccess<T>(
    val response: T,
    val cache: Boolean = false,
    open val cacheCreatedTimestamp: Long = -1
) : NetworkResult<T>() {
    val data: T get() = response

    override fun toString(): String {
        return "Success cache=$cache $response"
    }
}
