/*
 * Holds a request body, an optional tag and an encryption string, and compares by all three
 * fields.
 */
package unnamed

class TdRequestTag(
    private val requestBody: String,
    val tag: String?,
    private val encryption: String
) {

    override fun toString(): String {
        return "TDRequestTag(request_body=$requestBody, tag=$tag, encryption=$encryption)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TdRequestTag) return false

        if (requestBody != other.requestBody) return false
        if (tag != other.tag) return false
        if (encryption != other.encryption) return false

        return true
    }

    override fun hashCode(): Int {
        var result = requestBody.hashCode()
        // The hash combines all three fields with multiplier 31, a null tag adding 0, so it
        // matches equals field for field.
        result = 31 * result + (tag?.hashCode() ?: 0)
        result = 31 * result + encryption.hashCode()
        return result
    }

}
