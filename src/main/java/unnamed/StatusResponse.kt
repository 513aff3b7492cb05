/*
 * A StatusBase that carries only the status code passed to its constructor.
 */
package unnamed

class StatusResponse(status: Int) : StatusBase(status)
