package unnamed

/**
 * Two-valued outcome, with no constant for pending or partial results.
 */
enum class Result2 {
    OK,
    ERROR
}
