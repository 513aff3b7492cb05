/*
 * Generic abstract base class with no members, parameterised by T.
 */
package unnamed

abstract class NetworkResult<T>()
