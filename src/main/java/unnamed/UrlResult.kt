/*
 * A response carrying a single url string; status goes to BaseResponse.
 */
package unnamed

class UrlResult(val url: String, status: Int) : BaseResponse(status)
