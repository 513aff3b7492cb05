package unnamed

/** Priority of a RetryableRequest. */
enum class ResponseType {
    DEFAULT
}
