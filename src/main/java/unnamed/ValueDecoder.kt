package unnamed

/** System properties as plain strings ([ValueParsers]). */
object ValueDecoder {
    /** The value of the system property [name], or null where it is not set. */
    fun decodeString(name: String): String? = System.getProperty(name)

    /** The default parallelism: the number of processors. */
    val defaultInt: Int get() = Runtime.getRuntime().availableProcessors()
}
