/*
 * Declares two body operations: decompressing a string body, and turning RequestParams into an
 * encrypted RequestBody.
 */
package unnamed

import okhttp3.RequestBody
import java.io.IOException
import java.util.zip.DataFormatException

interface BodyTransform {

    @Throws(IOException::class, DataFormatException::class)
    fun decompress(body: String): String

    fun encryptBody(body: RequestParams, encryption: ApiRequest.Encryption): RequestBody
}
