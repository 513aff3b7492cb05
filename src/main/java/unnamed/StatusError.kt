/*
 * Response that carries only the given status code, with no payload.
 */
package unnamed

class StatusError(status: Int): BaseResponse(status)
