/*
 * A BaseResponse built from a status code that also carries an error message.
 */
package unnamed

class ErrorResponseException(val errorMessage: String, statusCode: Int) : BaseResponse(statusCode) {

}
