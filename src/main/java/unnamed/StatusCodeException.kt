/*
 * A BaseResponse that carries only a status code, with no message.
 */
package unnamed

class StatusCodeException(statusCode: Int) : BaseResponse(statusCode)
