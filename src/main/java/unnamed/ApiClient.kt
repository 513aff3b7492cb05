/*
 * Builds JSON requests by filling string templates, posts them to the ApiConfig.OKK URL and passes
 * each raw call result to the mapper for parsing. Every method goes through buildRequest, which
 * adds headers and a RequestTag holding a label and the JSON text. Caller text such as tokens,
 * file names and messages passes through jsonEscape before formatting. File uploads send the
 * sync_chat JSON as a "query" form part next to a "file" part. downloadFile gets a target file
 * from filesStorage and has fileDownloader write the response into it.
 */
package unnamed

import java.io.File
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlin.coroutines.cancellation.CancellationException
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class ApiClient(
	private val httpClient: NetworkClient,
	private val fileDownloader: FileDownloader,
	private val mapper: ChatSyncRepository,
	private val filesStorage: FileCache
) {
	/**
	 * Formats message dates for the "date" field of sendMessageTemplate.
	 */
	private val dateFormatter = DateFormatter2("yyyy-MM-dd HH:mm:ss")
	private val authBodyTemplate = "{\"head\":{\"type\":\"auth_driver\"},\"body\":{\"auth\":{\"driver_id\":\"%s\"},\"city\":%s,\"lang\":\"%s\",\"orderId\":%d}}"
	/**
	 * Arguments must be given in this order: token, senderState, syncId, message type, formatted
	 * date, message text; the three text fields are quoted in the template.
	 */
	private val sendMessageTemplate = "{\"head\":{\"type\":\"sync_chat\"},\"body\":{\"token\":\"%s\",\"senderState\":%d,\"syncId\":%d,\"companion\":{\"name\":\"\"},\"newMsgs\":[{\"msgType\":%d,\"date\":\"%s\",\"msg\":\"%s\"}]}}"
	private val syncChatTemplate = "{\"head\":{\"type\":\"sync_chat\"},\"body\":{\"token\":\"%s\",\"senderState\":%d,\"syncId\":%d}}"
	private val selectFileTemplate = "{\"head\":{\"type\":\"select_chat_file\"},\"body\":{\"token\":\"%s\",\"file\":\"%s\"}}"

    private fun jsonEscape(value: String): String {
        val sb = StringBuilder(value.length)
        for (c in value) {
            when (c) {
                '"' -> sb.append("\\\"")
                '\\' -> sb.append("\\\\")
                '\n' -> sb.append("\\n")
                '\r' -> sb.append("\\r")
                '\t' -> sb.append("\\t")
                '\b' -> sb.append("\\b")
                '\u000C' -> sb.append("\\f")
                else -> if (c < ' ') sb.append(String.format("\\u%04x", c.code)) else sb.append(c)
            }
        }
        return sb.toString()
    }

    /**
     * Every request posts to the same URL, so the operation is chosen by "head.type" in the JSON.
     * Content-Length is read from body.contentLength() before the request is built.
     */
    fun buildRequest(body: okhttp3.RequestBody, tag: RequestTag): okhttp3.Request {
        return okhttp3.Request.Builder().url(ApiConfig.OKK.getUrl())
            .post(body)
            .addHeader("Content-Type", "application/json")
            .addHeader("Content-Length", body.contentLength().toString())
            .tag(tag)
            .build()
    }

    suspend fun authDriver(orderId: Long, retryCount: Int): SyncResult {
        val driverId = AccountManager.getDriverId()
        val city = AccountManager.driverCity
        val lang = LocaleManager.getLocaleFromPrefs().language
        // City and orderId go into the JSON without quotes, so orderId 42 yields "orderId":42.
        val content = String.format(authBodyTemplate, driverId, city, lang, orderId)
        val body = RequestBody.create(null, content)
        val request = buildRequest(body, 
            RequestTag("okk_auth", content)
        )
        // This is the only call that uses withRetry, with retryCount and 250L.
        return httpClient.createCallRequest(request)
            .withRetry(retryCount, 250L)
            .execute()
            .let { mapper.fetchSyncResult(it) }
    }

    suspend fun downloadFile(token: String, file: String): File? {
        // Returns null without any network call when no cache file is available.
        val cacheFile = filesStorage.getCacheFile(file) ?: return null

        val content =
            String.format(selectFileTemplate, jsonEscape(token), jsonEscape(file))
        val body = RequestBody.create(null, content)

        return runCatching {
            val request = buildRequest(body = body, RequestTag("okk_download_file", content))
            val call = fileDownloader.createDownloadRequest(request, cacheFile)

            // Any result other than FileSuccess yields null.
            when (val result = call.execute()) {
                is FileSuccess -> {
                    // Append the extension reported by the server unless the name already has it
                    val fileExtension = result.fileExtension
                    // The check is a plain suffix match, so a name "report" with extension "pdf"
                    // becomes "report.pdf", while "report.pdf" is kept. If the rename fails, the
                    // file keeps its old name.
                    if (!fileExtension.isNullOrEmpty() && !cacheFile.name.endsWith(fileExtension)) {
                        val withExt =
                            File(cacheFile.parentFile, "${cacheFile.name}.$fileExtension")
                        if (cacheFile.renameTo(withExt)) withExt else cacheFile
                    } else {
                        cacheFile
                    }
                }
                else -> null
            }
        }.onFailure {
            // Cancellation deletes the partly written file and is rethrown so the coroutine still
            // stops. Any other failure is turned into null by getOrNull, and the file is left in
            // place.
            if (it is CancellationException) {
                cacheFile.delete()
                throw it
            }
        }.getOrNull()
    }

    suspend fun loadMessages(token: String, senderState: Int, syncId: Int): SyncMessagesResult {
        // senderState and syncId are formatted as JSON numbers; only the token needs escaping.
        val content = String.format(syncChatTemplate, jsonEscape(token), senderState, syncId)
        val request = buildRequest(body = RequestBody.create(null, content), RequestTag("okk_load_messages", content))
        val call = httpClient.createCallRequest(request)
        return call.execute().let { result ->
            mapper.fetchMessages(result)
        }
    }

    suspend fun sendMessage(token: String, senderState: Int, message: String, type: Int, date: Calendar, syncId: Int): SendResult {
        // The message text is escaped, and the date is formatted with the "yyyy-MM-dd HH:mm:ss"
        // pattern.
        val content = String.format(sendMessageTemplate, jsonEscape(token), senderState, syncId, type, dateFormatter.format(date, null), jsonEscape(message))
        val request = buildRequest(body = RequestBody.create(null, content), RequestTag("okk_send_message", content))
        val call = httpClient.createCallRequest(request)
        return call.execute().let { result ->
            mapper.parseSyncInfo(result)
        }
    }

    /**
     * Uses the same sync_chat JSON as sendMessage, with fileName as the message text. Uploads the
     * bytes in memory and keeps the client's default timeout.
     */
    suspend fun sendFileBytes(
        token: String,
        senderState: Int,
        fileName: String,
        fileBytes: ByteArray,
        fileType: Int,
        date: Calendar,
        syncId: Int
    ): SendResult {
        val content = String.format(
            sendMessageTemplate,
            jsonEscape(token),
            senderState,
            syncId,
            fileType,
            dateFormatter.format(date, null),
            jsonEscape(fileName)
        )
        val body = okhttp3.MultipartBody.Builder()
            .setType(okhttp3.MultipartBody.FORM)
            .addFormDataPart("query", content)
            .addFormDataPart(
                "file",
                fileName,
                fileBytes.toRequestBody()
            )
            .build()
        val request = buildRequest(body = body, tag = RequestTag("okk_send_file", content))
        val result = httpClient.createCallRequest(request).execute()
        return mapper.parseSyncInfo(result)
    }

    /**
     * Streams the file from disk under its own name and allows 60 seconds for the call.
     */
    suspend fun sendFile(token: String, senderState: Int, message: File, msgType: Int, date: Calendar, syncId: Int): SendResult {
        val content = String.format(
            sendMessageTemplate,
            jsonEscape(token),
            senderState,
            syncId,
            msgType,
            dateFormatter.format(date, null),
            jsonEscape(message.name)
        )
        val body = okhttp3.MultipartBody.Builder()
            .setType(okhttp3.MultipartBody.FORM)
            .addFormDataPart("query", content)
            .addFormDataPart(
                "file",
                message.name,
                message.asRequestBody()
            )
            .build()
        val request = buildRequest(body = body, tag = RequestTag("okk_send_file", content))
        val call = httpClient.createCallRequest(request)
            .withTimeout(60, TimeUnit.SECONDS)
        return call.execute().let { result ->
            mapper.parseSyncInfo(result)
        }
    }
}
