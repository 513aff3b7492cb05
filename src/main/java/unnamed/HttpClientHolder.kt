package unnamed

import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The OkHttp client of the chat client (NetworkClient, FileDownloader), built like the app's other
 * one, so that a per-request timeout set here reaches ObservedRequestClient's TimeoutInterceptor.
 */
object HttpClientHolder {
    val client: OkHttpClient by lazy { ObservedRequestClient.buildClient().build() }

    fun applyTimeout(request: Request, timeoutMs: Long) {
        ObservedRequestClient.requestTimeouts[request.hashCode()] = timeoutMs
    }

    fun finish(request: Request) {
        ObservedRequestClient.requestTimeouts.remove(request.hashCode())
    }
}
