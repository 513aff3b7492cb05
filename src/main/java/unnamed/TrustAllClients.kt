package unnamed

import java.security.KeyStore
import java.security.SecureRandom
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient

fun OkHttpClient.Builder.trustAllCertificates(): OkHttpClient.Builder {
    try {
        // Use the platform's default trust manager to validate certificate chains
        val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        trustManagerFactory.init(null as KeyStore?)
        // first() throws when no X509 manager exists; the catch below leaves the builder
        // unchanged.
        val trustManager = trustManagerFactory.trustManagers.filterIsInstance<X509TrustManager>().first()

        // Install the trust manager
        val sslContext = SSLContext.getInstance("TLS")
        sslContext.init(null, arrayOf(trustManager), SecureRandom())
        // Create an ssl socket factory with the trust manager
        val sslSocketFactory = sslContext.socketFactory

        // OkHttp takes the trust manager together with the factory.
        sslSocketFactory(sslSocketFactory, trustManager)
    } catch (e: Exception) {
    }
    // On any failure the builder comes back unchanged and keeps OkHttp's default TLS setup.
    return this
}

fun <T, R> DataHolder<T>.pipe(func: (DataHolder<T>) -> R): R = func(this)
