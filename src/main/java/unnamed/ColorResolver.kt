package unnamed

/** The same helpers as [ContextColors], under the name some screens use. */
typealias ColorResolver = ContextColors
