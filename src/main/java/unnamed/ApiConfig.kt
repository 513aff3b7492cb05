package unnamed

/**
 * Where requests go: the server that AdminModeManager picked from the server list in the settings,
 * and the routes the server hands out with the key exchange ("array":[{"p":path,"v":[operation]}]).
 */
object ApiConfig {

    @Volatile
    private var host: String = ""

    @Volatile
    private var port: String = ""

    @Volatile
    private var routes: Map<String?, String?> = emptyMap()

    /** The server's root, "http://host:port"; empty until a server is assigned. */
    object baseUrl {
        operator fun invoke(): String = resolve()

        fun resolve(): String = if (host.isEmpty()) "" else "http://$host:$port"

        /** An address with a scheme stays as it is; a path is put after the server's root. */
        fun toFullUrl(url: String): String =
            if (url.contains("://")) url else resolve() + (if (url.startsWith("/")) "" else "/") + url
    }

    /** Chat of the quality department ("OKK"): one JSON endpoint on the same server. */
    object OKK {
        fun getUrl(): String = urlFor("OKK_CHAT")
    }

    fun setServer(host: String, port: String) {
        this.host = host
        this.port = port
    }

    fun setRoutes(routes: Map<String?, String?>) {
        this.routes = HashMap(routes)
    }

    /** Route given by the server for the operation, else "/" + its name in lower case. */
    fun urlFor(operation: String): String =
        baseUrl.resolve() + (routes[operation] ?: ("/" + operation.lowercase()))

    fun buildSoundUrl(app: String, lang: String, file: String, subdir: String?): String =
        baseUrl.resolve() + "/sounds/$app/$lang/" + (if (subdir.isNullOrEmpty()) "" else "$subdir/") + file

    fun resolveQrCode(code: String): String = if (code.isEmpty()) "" else baseUrl.toFullUrl(code)
}
