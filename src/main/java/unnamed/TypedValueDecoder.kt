package unnamed

/** System properties read as typed values, with a default where the property is not set ([ValueParsers]). */
object TypedValueDecoder {
    fun parseIntInRange(name: String, min: Int, max: Int, defaultVal: Int): Int =
        parseLongInRange(name, min.toLong(), max.toLong(), defaultVal.toLong()).toInt()

    /** A set value that is not a number or lies outside [min]..[max] is an error. */
    fun parseLongInRange(name: String, min: Long, max: Long, defaultVal: Long): Long {
        val value = ValueDecoder.decodeString(name) ?: return defaultVal
        val parsed = value.toLongOrNull() ?: error("System property '$name' has unrecognized value '$value'")
        if (parsed !in min..max) error("System property '$name' should be in range $min..$max, but is '$parsed'")
        return parsed
    }

    fun getStringOr(name: String, defaultVal: String): String = ValueDecoder.decodeString(name) ?: defaultVal

    fun getBooleanOr(name: String, defaultVal: Boolean): Boolean =
        ValueDecoder.decodeString(name)?.toBoolean() ?: defaultVal
}
