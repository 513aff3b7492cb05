/*
 * Describes one HTTP call (URL, optional form body, headers, encryption mode and tag) and turns it
 * into an OkHttp Request. The constructor is private, so Builder is the way to make an instance:
 * it collects the parts and build() freezes them. toRequest picks the body encoding: it uses the
 * encryption processor when one is passed and a plain form body otherwise. The tag and encryption
 * name travel with the request in its tag object and appear in toString.
 */
package unnamed

import okhttp3.Headers
import okhttp3.Request

class ApiRequest private constructor(
    pUrl: String?,
    pBody: RequestParams?,
    headers: Headers,
    encryption: Encryption,
    pMethod: Method,
    tag: String?
) {
    val url2: String? = pUrl
    val body: RequestParams? = pBody
    private val headers: Headers = headers
    val encryption: Encryption = encryption
    private val method: Method = pMethod
    var tag: String? = tag
        private set

    val urlOrEmpty: String
        get() = url2 ?: ""

    /**
     * With no body the builder keeps OkHttp's default GET, and with a body the call is always a
     * POST. The tag object carries the body text (empty when there is none), the caller's tag and
     * the encryption name.
     */
    fun toRequest(encryptProcessor: BodyTransform?): Request {
        val requestBuilder = Request.Builder()
        requestBuilder.url(urlOrEmpty)
        requestBuilder.headers(headers)
        requestBuilder.tag(TdRequestTag(body?.toString() ?: "", tag, encryption.name))
        if (body != null) {
            if (encryptProcessor != null) {
                requestBuilder.post(encryptProcessor.encryptBody(body, encryption))
            } else {
                requestBuilder.post(body.buildFormBody().build())
            }
        }
        return requestBuilder.build()
    }

    /**
     * Joins the non-empty parts with single spaces, so a null tag, encryption NONE, url "u" and no
     * body give "NONE u".
     */
    override fun toString(): String {
        val array = ArrayList<String>()
        val tag = tag

        if (!tag.isNullOrEmpty()) {
            array.add(tag)
        }
        array.add(encryption.name)
        array.add(urlOrEmpty)
        if (body != null) array.add(body.toString())

        return array.joinToString(separator = " ")
    }

    enum class Method {
        GET,
        POST
    }

    enum class Encryption {
        NONE,
        AES,
        TURNOVERS
    }

    /** The road route through the points (GET_ROUTE); the reply's "route_geometry" is the encoded line. */
    object Route {
        fun create(points: List<GeoPoint>): ApiRequest =
            PultRequests.http(RequestType.GET_ROUTE, "pts" to PultRequests.points(points), encryption = Encryption.NONE)
    }

    /**
     * Starts with no encryption, GET and no body, and post switches the method and sets the body
     * together. Headers added more than once under the same name are all kept.
     */
    class Builder(private val url: String) {
        private val headersBuilder = Headers.Builder()
        private var encryption: Encryption = Encryption.NONE
        private var body: RequestParams? = null
        private var method: Method = Method.GET
        private var tag: String? = null

        fun addHeader(name: String, value: String): Builder {
            headersBuilder.add(name, value)
            return this
        }

        fun setEncryption(encryption: Encryption): Builder {
            this.encryption = encryption
            return this
        }

        fun post(body: RequestParams): Builder {
            method = Method.POST
            this.body = body
            return this
        }

        fun build(): ApiRequest {
            return ApiRequest(
                url,
                body,
                headersBuilder.build(),
                encryption,
                method,
                tag
            )
        }

        fun setTag(tag: String?): Builder {
            this.tag = tag
            return this
        }
    }
}
