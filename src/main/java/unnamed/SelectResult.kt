package unnamed

/**
 * Outcome of a selection attempt.
 */
internal enum class SelectResult {
    SUCCESSFUL,

    REREGISTER,

    CANCELLED,

    ALREADY_SELECTED,
}
