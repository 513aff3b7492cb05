/*
 * Error response whose message fills the custom-message template with custom_msg, or with empty
 * text when custom_msg is null.
 */
package unnamed

class CustomMessageException(custom_msg: String?, status: Int)
    : ErrorResponse(ErrorCodes.withCustomMessage(ErrorCodes.customMessageTemplate(), custom_msg
        ?: ""), status)
