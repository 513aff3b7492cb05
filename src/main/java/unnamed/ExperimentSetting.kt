package unnamed

/** The driver's work-experience level as the settings reply sends it ("exp"). */
class ExperimentSetting(val level: Int, val ordersCount: Int, val priority: Int, val percent: Double)
