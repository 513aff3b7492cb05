package unnamed

/**
 * A text for the processing service to announce: the server's message (MMSG) that a reply (sts 67,
 * 70) also tells the service, built as an ErrorResponseException.
 */
typealias AnnounceResponse = ErrorResponseException

val ErrorResponseException.text: String get() = errorMessage
