package unnamed

/**
 * Способы увеличения задержки между повторами.
 */
enum class BackoffPolicy {
    /**
     * Задержка растёт экспоненциально.
     */
    EXPONENTIAL,
    /**
     * Задержка растёт линейно.
     */
    LINEAR
}
