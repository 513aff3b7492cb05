package unnamed

object DateFormats {
    val date = DateFormatter("yyyy-MM-dd")
    /**
     * Same pattern as dateTimeSeconds.
     */
    val dateTimeFull = DateFormatter("yyyy-MM-dd HH:mm:ss")
    val dateTimeMinutes = DateFormatter("yyyy-MM-dd HH:mm")
    val dateTimeSeconds = DateFormatter("yyyy-MM-dd HH:mm:ss")
}
