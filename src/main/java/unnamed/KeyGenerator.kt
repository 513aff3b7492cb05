package unnamed

import org.json.JSONObject

/**
 * Extends [BodyTransform] with key generation.
 */
interface KeyGenerator : BodyTransform {

    /**
     * Indicates whether the key generator is ready to be used.
     *
     * @return `true`: ready to be used; `false`: not ready.
     */
    fun isReady(): Boolean

    /**
     * Indicates whether the key generator is enabled.
     *
     * @return `true`: key generator enabled; `false`: not enabled.
     */
    fun isEnabled(): Boolean

    /**
     * Generates a new key.
     *
     * @param callback            The optional response callback for the initial request.
     * @param initialRequestTag The optional tag of the initial request.
     */
    fun generateKey(callback: ResponseCallback? = null, initialRequestTag: String? = null)

    /**
     * Handles the given response.
     *
     * @param response [JSONObject] containing the response.
     * @return `true`: response handled; `false`: no handling performed by the key generator.
     */
    fun handleResponse(response: JSONObject): Boolean
}
