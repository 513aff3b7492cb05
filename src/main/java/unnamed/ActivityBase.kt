package unnamed

/** The name some callers give [ThemedActivity]. */
typealias ActivityBase = ThemedActivity
