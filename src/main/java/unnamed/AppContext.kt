package unnamed

/**
 * The date formats the server's replies are written in: "yyyy-MM-dd HH:mm:ss" for moments and
 * "yyyy-MM-dd" for days.
 */
object AppContext {
    val dateFormatter: DateFormatter = DateFormats.dateTimeSeconds
    val orderDateFormatter: DateFormatter = DateFormats.dateTimeSeconds

    fun get(): DateFormatter = dateFormatter
    fun dateTimeFormat(): DateFormatter = dateFormatter
    fun orderDateParser(): DateFormatter = dateFormatter
    fun serverDateParser(): DateFormatter = dateFormatter
    fun dateParser(): DateFormatter = dateFormatter
    fun dateFormat(): DateFormatter = DateFormats.date
}

typealias TimeConfig = ServerTime
