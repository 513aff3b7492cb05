/*
 * A response mapping integer keys to strings; status goes to BaseResponse.
 */
package unnamed

class ValuesResult(val results: Map<Int, String>, status: Int) : BaseResponse(status)
