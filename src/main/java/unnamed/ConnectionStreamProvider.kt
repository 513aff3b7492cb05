/*
 * Returns the held HTTPS connection's input stream only when invoked, not at construction.
 */
package unnamed

import java.io.InputStream
import javax.net.ssl.HttpsURLConnection

internal class ConnectionStreamProvider(
    private val connection: HttpsURLConnection
) : () -> InputStream {

    override fun invoke(): InputStream = connection.inputStream

}
