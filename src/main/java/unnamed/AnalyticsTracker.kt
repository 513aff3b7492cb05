package unnamed

/** Screen tracking as some screens name it: [Analytics]. */
typealias AnalyticsTracker = Analytics
