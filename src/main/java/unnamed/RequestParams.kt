/*
 * Collects request fields and turns them into OkHttp form or multipart builders, or into a
 * key=value string. Plain and pre-encoded text are kept in two maps where a repeated key replaces
 * the old value, pairs go in a list where keys may repeat, and files have their own map. The build
 * methods return builders so the caller can add more before building; they add text, then encoded
 * text, then pairs, then files, and order within each map follows HashMap iteration, not
 * insertion.
 */
package unnamed

import java.io.File
import java.util.ArrayList
import java.util.HashMap
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class RequestParams {
    private val textParts = HashMap<String, String>()
    private val encodedTextParts = HashMap<String, String>()
    private val pairParts = ArrayList<Pair<String, String>>()
    private val fileParts = HashMap<String, Pair<File, MediaType>>()

    fun addDouble(key: String, value: Double, encoded: Boolean = false): RequestParams {
        // The flag picks the map; the same key may end up in both maps at once and then appears
        // twice in each output. Doubles print via toString, so 55.0 becomes "55.0".
        if (encoded) {
            encodedTextParts[key] = value.toString()
        } else {
            textParts[key] = value.toString()
        }
        return this
    }

    fun addFloat(key: String, value: Float, encoded: Boolean = false): RequestParams {
        if (encoded) {
            encodedTextParts[key] = value.toString()
        } else {
            textParts[key] = value.toString()
        }
        return this
    }

    fun addInt(key: String, value: Int, encoded: Boolean = false): RequestParams {
        if (encoded) {
            encodedTextParts[key] = value.toString()
        } else {
            textParts[key] = value.toString()
        }
        return this
    }

    fun addLong(key: String, value: Long, encoded: Boolean = false): RequestParams {
        if (encoded) {
            encodedTextParts[key] = value.toString()
        } else {
            textParts[key] = value.toString()
        }
        return this
    }

    fun addFile(key: String, file: File, type: MediaType): RequestParams {
        fileParts[key] = file to type
        return this
    }

    fun addString(key: String, value: String, encoded: Boolean = false): RequestParams {
        if (encoded) {
            encodedTextParts[key] = value
        } else {
            textParts[key] = value
        }
        return this
    }

    fun addPair(key: String, value: String): RequestParams {
        pairParts.add(Pair(key, value))
        return this
    }

    /**
     * Reads only plain text fields; encoded, pair and file values are not found here.
     */
    fun getValue(key: String) = textParts[key]

    /**
     * Pairs and files with this key stay.
     */
    fun removeKey(key: String) : RequestParams {
        encodedTextParts.remove(key)
        textParts.remove(key)
        return this
    }

    /**
     * Files are left out of a form body; encoded values go through addEncoded, which takes them as
     * already percent-encoded.
     */
    fun buildFormBody(): FormBody.Builder {
        val formBodyBuilder = FormBody.Builder()
        if (textParts.isNotEmpty()) {
            textParts.forEach { (key, value) ->
                formBodyBuilder.add(key, value)
            }
        }

        if (encodedTextParts.isNotEmpty()) {
            encodedTextParts.forEach { (key, value) ->
                formBodyBuilder.addEncoded(key, value)
            }
        }

        if (pairParts.isNotEmpty()) {
            pairParts.forEach { pair ->
                formBodyBuilder.add(pair.first, pair.second)
            }
        }

        return formBodyBuilder
    }
    
    fun buildMultipartBody(): MultipartBody.Builder {
        val multipartBuilder = MultipartBody.Builder()
        if (textParts.isNotEmpty()) {
            for ((key, value) in textParts) {
                multipartBuilder.addFormDataPart(key, value)
            }
        }

        if (encodedTextParts.isNotEmpty()) {
            // Multipart has no encoded form, so these values are sent as plain form data just like
            // textParts.
            for ((key, value) in encodedTextParts) {
                multipartBuilder.addFormDataPart(key, value)
            }
        }

        if (pairParts.isNotEmpty()) {
            for (pair in pairParts) {
                multipartBuilder.addFormDataPart(pair.first, pair.second)
            }
        }


        if (fileParts.isNotEmpty()) {
            for ((key, value) in fileParts) {
                // The part's file name is the file's own name, and its body is built from the file
                // with the given media type.
                multipartBuilder.addFormDataPart(key, value.first.name, RequestBody.create(value.second, value.first))
            }
        }

        return multipartBuilder
    }

    /**
     * Values are joined without encoding and files are skipped. Example: addInt("a", 1),
     * addPair("b", "x"), addPair("b", "y") gives a=1&b=x&b=y.
     */
    override fun toString(): String {
        val l = ArrayList<String>()
        if (textParts.isNotEmpty()) {
            for ((key, value) in textParts) {
                buildString {
                    append(key)
                    append("=")
                    append(value)
                }.let { l.add(it) }
            }
        }

        if (encodedTextParts.isNotEmpty()) {
            for ((key, value) in encodedTextParts) {
                buildString {
                    append(key)
                    append("=")
                    append(value)
                }.let { l.add(it) }
            }
        }

        if (pairParts.isNotEmpty()) {
            for (pair in pairParts) {
                buildString {
                    append(pair.first)
                    append("=")
                    append(pair.second)
                }.let { l.add(it) }
            }
        }

        return l.joinToString("&")
    }
}
