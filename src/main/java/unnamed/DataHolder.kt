package unnamed

/** A value handed along a chain of calls (see pipe). */
class DataHolder<T>(val data: T)
