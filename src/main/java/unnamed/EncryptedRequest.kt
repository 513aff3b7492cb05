/*
 * Pairs an endpoint with its parameters and encryption mode, and compares requests by endpoint and
 * by the parameters' string form.
 */
package unnamed

class EncryptedRequest(
    val type: ApiEndpoint,
    val body: RequestParams,
    val encryption: ApiRequest.Encryption
) {
    val typeName: String get() = type.path
    /**
     * Each assignment also writes the count into the body under rtr, which changes equals and
     * hashCode.
     */
    var retryCount: Int = -1
        set(value) {
            field = value
            body.addInt("rtr", value)
        }

    override fun equals(other: Any?): Boolean {
        if (other == null || other !is EncryptedRequest) {
            return false
        }
        return type == other.type &&
                body.toString() == other.body.toString()
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + body.toString().hashCode()
        return result
    }

    override fun toString(): String {
        return "${type.name} $typeName?$body"
    }
}
