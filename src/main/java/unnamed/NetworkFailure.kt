/*
 * Carries a failed request's throwable as a NetworkResult and prints its message.
 */
package unnamed

class NetworkFailure<T>(val error: Throwable) : NetworkResult<T>() {
    override fun toString(): String {
        return "Error " + error.message
    }
}
