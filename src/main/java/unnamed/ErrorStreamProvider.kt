/*
 * Wraps an HTTPS connection as a function returning its error stream, possibly null.
 */
package unnamed

import java.io.InputStream
import javax.net.ssl.HttpsURLConnection

class ErrorStreamProvider(private val connection: HttpsURLConnection) : () -> InputStream? {

    override fun invoke(): InputStream? {
        return connection.errorStream
    }

}
