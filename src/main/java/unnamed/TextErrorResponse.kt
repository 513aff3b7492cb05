/*
 * ErrorResponse that also carries an optional text alongside its error and status.
 */
package unnamed

open class TextErrorResponse : ErrorResponse {
    val text: String?

    constructor(text: String?, error: ErrorInfo, status: Int) : super(error, status) {
        this.text = text
    }
}
