/*
 * Forwards each call unchanged to TypedValueDecoder or ValueDecoder and adds no parsing of its
 * own, so range and default handling come from those decoders.
 */
package unnamed

object ValueParsers {

    fun parseIntInRange(value: String, min: Int, max: Int, defaultVal: Int): Int {
        return TypedValueDecoder.parseIntInRange(value, min, max, defaultVal)
    }

    fun parseLongInRange(value: String, min: Long, max: Long, defaultVal: Long): Long {
        return TypedValueDecoder.parseLongInRange(value, min, max, defaultVal)
    }

    fun decodeString(value: String) = ValueDecoder.decodeString(value)

    fun getStringOr(value: String, defaultVal: String) = TypedValueDecoder.getStringOr(value, defaultVal)

    fun getBooleanOr(value: String, defaultVal: Boolean): Boolean {
        return TypedValueDecoder.getBooleanOr(value, defaultVal)
    }

    /**
     * A getter, so it is read from ValueDecoder on every access rather than stored once.
     */
    val defaultInt get() = ValueDecoder.defaultInt
}
