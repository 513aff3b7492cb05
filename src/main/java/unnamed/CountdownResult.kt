/*
 * Response that carries a seconds count along with the status code passed to BaseResponse.
 */
package unnamed

class CountdownResult(val sec: Int, status: Int) : BaseResponse(status)
