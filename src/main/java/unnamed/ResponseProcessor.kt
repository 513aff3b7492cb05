/*
 * Turns server replies, whether they come over HTTP, over TCP or from the local cache, into app
 * state changes and events published through TransactionCallbacks. process() runs on
 * BackgroundExecutor and does several things before calling handleResponse: it may store the reply
 * in the API cache, removes the pending request, applies the "av" pause and keeps the SDC cache
 * state for coordinate sends. handleResponse first lets checkResponseStatus reject the crypto and
 * time-control statuses. It then always calls both handleTypedResponse, keyed by endpoint, and
 * handleStatusCode, keyed by "sts", and sends a generic ResponseError only when neither reports
 * the reply as handled. receiveTcpMessage unwraps "*...*" TCP frames, which may be encoded,
 * encrypted or an SDC version notice, and passes them to process. Shared state lives in
 * lastOrderChangedAt and in singletons such as SdcCache, DriverState, SettingsStore and
 * WorkStatusManager.
 */
package unnamed

import android.content.Intent
import android.net.Uri
import android.text.format.DateUtils.MINUTE_IN_MILLIS

import java.io.IOException
import java.util.Calendar
import java.util.zip.DataFormatException

import org.json.JSONException
import org.json.JSONObject

import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.application.PultApp
import ru.seltetia.android.pult.ui.activity.EnterActivity

/**
 * Holds no per-request state; callers learn results from events sent to TransactionCallbacks, not
 * from return values. The two handler methods return Booleans only to tell handleResponse whether
 * the generic fallback is still needed.
 */
object ResponseProcessor {

    const val TAG = "ResponseProcessor"

    /**
     * The source changes two things in process: CACHE replies are never written back to the cache,
     * and the name is used as the log prefix. receiveTcpMessage always passes TCP.
     */
    enum class ResponseSource {
        HTTP, TCP, CACHE
    }

    /**
     * Time in epoch milliseconds of the last executing-order reload triggered by an order-changed
     * message; it is read and written on the background executor. Starting at -1 makes the first
     * comparison against the current time exceed any 4-second window, so the first change always
     * reloads.
     */
    @JvmField
    var lastOrderChangedAt: Long = -1L

    @Throws(IOException::class, JSONException::class)
    fun receiveOrderForConfirm(statusCode: Int, responseJson: JSONObject) {
        val order = ResponseParser.parseOrder(responseJson, statusCode)
        // -1 is logged when parsing produced no order, so a failed parse is still visible in the
        // log.
        logDebug(TAG, "receive_order_for_confirm ${(order?.id ?: -1L).toString()}")
        if (order != null) {
            var fromTypeRadius = 0
            // Maps the status to the value passed to WorkStatusManager.setRecord: 9 gives 1, 37
            // gives 5 and 144 gives 108. Status 46 matches no case and keeps 0. Example: status 37
            // leads to setRecord(5, s_id, s_tm).
            when (statusCode) {
                9 -> fromTypeRadius = 1
                37 -> fromTypeRadius = 5
                144 -> fromTypeRadius = 108
            }
            // Each timer falls back to the value DriverState already holds, so a reply without
            // "tTSO" or "tTSOF2" keeps the previous setting instead of resetting it.
            val tTSO = responseJson.optInt("tTSO", DriverState.timeToShowOrder())
            DriverState.setTimeToShowOrder(tTSO)
            val tTSOF2 = responseJson.optInt("tTSOF2", DriverState.timeToShowOrderF2())
            DriverState.setTimeToShowOrderF2(tTSOF2)
            // An incoming offer forces the update interval to 10. A later coordinates reply with
            // an "F" field replaces it through applyServerFlags.
            DriverState.setUpdateInterval(10)
            val idsTemp = ArrayList<String>()
            if (responseJson.has("orders")) {
                val jsonArray = responseJson.getJSONArray("orders")
                for (i in 0 until jsonArray.length()) {
                    val o = jsonArray.getJSONObject(i)
                    idsTemp.add(o.optString("ID"))
                }
            }
            val serverId = responseJson.optString("s_id")
            // optLong gives 0 when "s_tm" is missing, and optString gives an empty id when "s_id"
            // is missing; both are recorded as they are.
            val serverTime = responseJson.optLong("s_tm")
            WorkStatusManager.setRecord(fromTypeRadius, serverId, serverTime)
            // Status 144 goes to the F2 log and to onVisibleOrderReceived, and every other status
            // goes to the regular path. Both send the same OrderToConfirmResponse to
            // SERVICE_PROCESSING carrying the status, so the receiver tells the two kinds apart by
            // that status.
            if (statusCode == 144) {
                WorkStatusManager.LogBuffer.appendF2Log("Received ${order.id}")
                DriverState.onVisibleOrderReceived()
                TransactionCallbacks.dispatchResponse(ApiEndpoint.SERVICE_PROCESSING, OrderToConfirmResponse(order, statusCode))
            } else {
                WorkStatusManager.LogBuffer.appendLog("Received ${order.id}")
                DriverState.onOrderReceived()
                TransactionCallbacks.dispatchResponse(ApiEndpoint.SERVICE_PROCESSING, OrderToConfirmResponse(order, statusCode))
            }
            // The refresh comes after the event is sent, so listeners get the offer before
            // DriverState starts its own refresh.
            DriverState.refresh()
        }
    }

    @Throws(IOException::class, DataFormatException::class, JSONException::class)
    fun handleResponse(type: ApiEndpoint, response: JSONObject) {
        // A reply without "sts" becomes -1. handleStatusCode treats -1 as a sign-out condition for
        // every endpoint except ENTER and GET_SETTINGS.
        val status = response.optInt("sts", -1)
        val msg = response.optString("custom_msg")

        // A rejected reply yields only an error for its endpoint through notifyError; neither
        // handler runs, so no status side effects take place.
        if (!checkResponseStatus(response)) {
            notifyError(type)
            return
        }

        // Both handlers run on every accepted reply, the typed one first and with no
        // short-circuit. Example: a SEND_COORDINATES reply with sts 14 first applies the server
        // flags, then has its messages processed by the status handler.
        val handled = handleTypedResponse(type, response, status, msg)
        val statusHandled = handleStatusCode(status, response, msg, type)

        // The generic ResponseError is the fallback only when the endpoint and the status were
        // both left unhandled, for example an unknown status on an endpoint that
        // handleTypedResponse does not list.
        if (!statusHandled && !handled) {
            TransactionCallbacks.dispatchResponse(type, ResponseError(response, msg, status))
        }
    }

    /**
     * Returns false for -405, -406, -407, -409 and -410, and for those values it performs the
     * matching crypto or timing action itself. Any other value, including -408, passes on to the
     * normal handlers.
     */
    fun checkResponseStatus(response: JSONObject): Boolean {
        when (response.optInt("sts", -1)) {
            -406 -> {
                // -406 and -407 run the same branch and differ only in the Boolean passed to
                // CryptoManager.disableAes.
                CryptoManager.disableAes(true)
                return false
            }
            -407 -> {
                CryptoManager.disableAes(false)
                return false
            }
            -409 -> {
                // -409 is rejected with no side effect, so the caller only sees the endpoint
                // error.
                return false
            }
            -410 -> {
                // The pause length comes from "not_use_sec", in seconds, with 60 as the default.
                // Example: not_use_sec 120 sets the not-use-until mark to now plus 120000 ms.
                ServerTime.setNotUseUntil(System.currentTimeMillis() + (response.optLong("not_use_sec", 60L) * 1000))
                return false
            }
            -405 -> {
                // -405 drops the current AES key, so the next exchange has to set up a new one.
                CryptoManager.resetAesKey()
                return false
            }
        }
        return true
    }

    fun receiveTcpMessage(inMessage: String) {
        // All decoding runs off the caller's thread. The SDC cache is marked invalid first and is
        // marked valid again only when a cached SDC reply is replayed below.
        BackgroundExecutor.execute {
            SdcCache.setValid(false)

            // Only frames wrapped in '*' at both ends carry a payload. The first character inside
            // the frame chooses how the rest is decoded. Example: "*=abc*" gives hart "=abc",
            // which takes the '=' branch with "abc".
            if (inMessage[0] == '*' && inMessage[inMessage.length - 1] == '*') {
                var hart = inMessage.substring(1, inMessage.length - 1)
                when (hart[0]) {
                    '=' -> {
                        // '=' removes one prefix character, runs Codecs.decode and then
                        // URL-decodes the result with Uri.decode before the JSON parsing below.
                        hart = hart.substring(1, hart.length)
                        hart = Uri.decode(Codecs.decode(hart))
                    }
                    '^' -> {
                        // '^' and '~' both remove two prefix characters. If StringCodec returns
                        // null, an empty string is left, JSON parsing of it fails, and UNKNOW_TYPE
                        // gets an error.
                        hart = hart.substring(2, hart.length)
                        hart = Codecs.StringCodec.decode(hart) ?: ""
                    }
                    '~' -> {
                        // Decryption needs a valid key from CryptoManager. A failed decryption
                        // clears both the SDC cache and the key and reports an error, so later
                        // encrypted frames stay unreadable until a new key is set up.
                        val p = CryptoManager.aesKey
                        if (p.isValid()) {
                            val key = p.value
                            val messageData = hart.substring(2, hart.length)
                            val decryptedStr = Codecs.decryptWithKey(key, messageData)
                            if (decryptedStr == null) {
                                SdcCache.reset()
                                CryptoManager.resetAesKey()
                                logDebug("Sender", "TCP Cannot decrypt AES")
                                notifyError(ApiEndpoint.UNKNOW_TYPE)
                                return@execute
                            } else {
                                hart = decryptedStr
                            }
                        } else {
                            // This branch resets state but does not return, so the JSON parsing
                            // below runs on hart as it stands.
                            logDebug("Sender", "TCP Cannot decrypt AES, key is incorrect")
                            SdcCache.reset()
                            CryptoManager.resetAesKey()
                        }
                    }
                    else -> {
                        // Any other payload is the version of the cached SDC response
                        logDebug("Sender", "TCP SDC Message: $hart")
                        // A lone "|" payload tells the client to drop its cached SDC reply.
                        if (hart == "|") {
                            SdcCache.reset()
                            logDebug("Sender", "TCP SDC clear")
                        } else {
                            // A payload that is not a number gives -1. A cached reply is replayed
                            // only when its version matches and it has not expired. Example:
                            // "*42*" with cached version 42 replays the stored JSON.
                            val sdcVersion = hart.toIntOrNull() ?: -1
                            if (sdcVersion == SdcCache.getVersion() && !SdcCache.isExpired()) {
                                val job = SdcCache.getJson()
                                if (job != null) {
                                    // The replay goes through process as a TCP reply, so it is
                                    // queued on the executor again and can pass through the cache
                                    // rules like a fresh reply. The endpoint comes from the stored
                                    // "trans" field.
                                    process(ResponseSource.TCP, ApiEndpoint.fromId(job.optInt("trans", -1)), job)
                                } else {
                                    notifyError(ApiEndpoint.UNKNOW_TYPE)
                                }
                                // The cache is marked valid again after a version match even when
                                // no JSON was stored and an error was sent instead.
                                SdcCache.setValid(true)
                            } else {
                                if (SdcCache.isExpired()) {
                                    logDebug("Sender", "TCP Cache Old!")
                                }
                                // A version mismatch or an expired cache clears the cache. The log
                                // line that follows reads the version after this reset, not the
                                // old one.
                                SdcCache.reset()
                                logDebug("Sender", "TCP SDC Version(${SdcCache.getVersion()}) != server version($sdcVersion) - clear cache")
                            }
                        }
                        // SDC notices stop here and never reach the JSON parsing below.
                        return@execute
                    }
                }

                try {
                    val jObject = JSONObject(hart)
                    // "trans_id" wins over "trans" when both are present. If neither is present,
                    // -1 is passed to ApiEndpoint.fromId.
                    val transId = if (jObject.has("trans_id")) {
                        jObject.optInt("trans_id", -1)
                    } else {
                        jObject.optInt("trans", -1)
                    }
                    val type = ApiEndpoint.fromId(transId)
                    process(ResponseSource.TCP, type, jObject)
                } catch (e: Exception) {
                    notifyError(ApiEndpoint.UNKNOW_TYPE)
                    logDebug("Sender", "Can't parse response, $hart")
                    logDebug("Sender", "Can't parse response, ${e.message}")
                }
            } else if (inMessage == "giuu") {
                SdcCache.reset()
            } else {
                SdcCache.setPending(false)
            }
        }
    }

    @JvmStatic
    @Throws(IOException::class, DataFormatException::class, JSONException::class)
    fun handleTypedResponse(
        type: ApiEndpoint,
        receivedValue: JSONObject,
        status: Int,
        msg: String
    ): Boolean {
        when (type) {
            // UNLOCK_ORDER is treated as handled without sending anything. The three confirm
            // endpoints store "idoacc" (0 when missing) as the current order id and reset the
            // executing-orders load time so the next load is not skipped.
            ApiEndpoint.UNLOCK_ORDER,
            ApiEndpoint.CONFIRM_ORDER_ON_TOMORROW,
            ApiEndpoint.CONFIRM_ORDER_DEFAULT,
            ApiEndpoint.CONFIRM_ORDER_F2 -> {
                if (type == ApiEndpoint.CONFIRM_ORDER_DEFAULT ||
                    type == ApiEndpoint.CONFIRM_ORDER_ON_TOMORROW ||
                    type == ApiEndpoint.CONFIRM_ORDER_F2
                ) {
                    val orderId = receivedValue.optLong("idoacc")
                    WorkStatusManager.OrderIdCache.setOrderId(orderId)
                    ExecutingOrders.resetLastLoadTime()
                    // The confirmation goes to SERVICE_PROCESSING and not to the requesting
                    // endpoint.
                    TransactionCallbacks.dispatchResponse(ApiEndpoint.SERVICE_PROCESSING, OrderConfirmResponse(orderId, type, status))
                }
                return true
            }
            ApiEndpoint.GET_FUEL_CARDS -> {
                // The driver's fuel cards ("arr_cards") for the fuel cards screen.
                if (!receivedValue.has("arr_cards")) return false
                // The cards are parsed only when "arr_cards" exists; otherwise false lets the
                // status handler or the fallback answer.
                TransactionCallbacks.dispatchResponse(type, CardListResult(ResponseParser.parseCards2(receivedValue), status))
                return true
            }
            ApiEndpoint.PARTNERS_SHOPS_BUY_PRODUCT -> {
                // A bought product comes with its code ("codes", as in the shops' list).
                val code = ResponseParser.parseCardInfo(receivedValue, status).codes.firstOrNull() ?: return false
                TransactionCallbacks.dispatchResponse(type, ErrorCodeException(code, status))
                return true
            }
            ApiEndpoint.SEND_COORDINATES -> {
                // Returns false on purpose, after the server flags are applied, so the status code
                // of the same reply (offers, messages and so on) is still handled.
                DriverState.onCoordinatesSent()
                applyServerFlags(receivedValue)
                return false
            }
            ApiEndpoint.PULT_GET_ORDERS -> {
                // Checks the body's own "status" field, not "sts". Any value other than 1 leaves
                // the reply to the other handlers.
                if (receivedValue.optInt("status") != 1) return false
                TransactionCallbacks.dispatchResponse(type, OrderBatchResult(ResponseParser.parseOrders(receivedValue, false), status))
                return true
            }
            ApiEndpoint.GET_PRIORITY_DATA -> {
                // The priority totals are kept for the profile's priority line and dialog.
                val totals = ResponseParser.parseOrderTotals(receivedValue)
                AppSettings.priorityLastLoad.value = System.currentTimeMillis()
                AppSettings.priorityTotal.value = totals.totalPriority
                AppSettings.priorityTotalProc.value = totals.totalPriorityProc
                AppSettings.priorityDriverRating.value = totals.drRating
                AppSettings.priorityDriverRatingEn.value = totals.drRatingEnabled
                AppSettings.priorityDriverRatingProc.value = totals.drRatingProc
                AppSettings.priorityApRating.value = totals.apRating
                AppSettings.priorityApRatingEn.value = totals.apRatingEnabled
                AppSettings.priorityApRatingProc.value = totals.apRatingProc
                AppSettings.priorityExperience.value = totals.experience
                AppSettings.priorityExperienceEn.value = totals.experienceEnabled
                AppSettings.priorityExperienceProc.value = totals.experienceProc
                AppSettings.priorityBrend.value = totals.brend
                AppSettings.priorityBrendEn.value = totals.brendEnabled
                AppSettings.priorityBrendProc.value = totals.brendProc
                AppSettings.priorityAuto.value = totals.auto
                AppSettings.priorityAutoEn.value = totals.autoEnabled
                AppSettings.priorityAutoProc.value = totals.autoProc
                TransactionCallbacks.dispatchResponse(type, totals)
                return true
            }
            ApiEndpoint.MINIMALKAS -> {
                // The minimal fares' zones ("minimalkas") for the map layer and the list screen.
                if (!receivedValue.has("minimalkas")) return false
                // "current_type_auto" falls back to -1, and the black-list flag is true only when
                // "in_black_list" equals 1.
                TransactionCallbacks.dispatchResponse(type, ItemListEvent(receivedValue.optInt("current_type_auto", -1),
                    ResponseParser.parseParkingZones(receivedValue), receivedValue.optInt("in_black_list") == 1, status))
                return true
            }
            ApiEndpoint.PAYMENTS_WITHDRAW_SENIM -> {
                // This endpoint always gets a ResponseError carrying the custom message, whatever
                // the status; handleStatusCode may still send its own event for that status.
                TransactionCallbacks.dispatchResponse(type, ResponseError(receivedValue, msg, status))
                return true
            }
            else -> return false
        }
    }

    @JvmStatic
    @Throws(IOException::class, JSONException::class)
    fun handleStatusCode(
        status: Int,
        receivedValue: JSONObject,
        msg: String,
        type: ApiEndpoint
    ): Boolean {
        when (status) {
            1 -> {
                // For other endpoints status 1 means plain success, and handling is left to
                // handleTypedResponse or the fallback.
                if (type != ApiEndpoint.ENTER && type != ApiEndpoint.GET_SETTINGS) {
                    return false
                }
                // Settings are saved before the event is sent. saveSettings can sign the driver
                // out and return early, but the event below is still sent.
                saveSettings(receivedValue)
                if (type == ApiEndpoint.ENTER) {
                    TransactionCallbacks.dispatchResponse(type, ApiResponse(receivedValue, status))
                } else {
                    TransactionCallbacks.dispatchResponse(type, StatusBase(status))
                }
                return true
            }
            2, 27 -> {
                // The order is parsed with 14 for status 27 and with 30 for status 2. Parse
                // failures give a null order, and the result is ORDER_NOT_FOUND in both cases.
                val orderStatus = if (status == 27) 14 else 30
                val order = try {
                    ResponseParser.parseOrder(receivedValue, orderStatus)
                } catch (ignored: Exception) {
                    null
                }
                val orderResponse = OrderResponse(OrderResponse.OrderResult.ORDER_NOT_FOUND, receivedValue, status)
                orderResponse.order = order
                TransactionCallbacks.dispatchResponse(type, orderResponse)
                return true
            }
            3, 5, 6, 7, 10, 13, 15, 16, 23, 24, 25, 26, 28, 29, 30 -> {
                var error = when (status) {
                    3, 5 -> ApiErrors.errorStatus3()
                    6 -> ApiErrors.errorStatus6()
                    // Statuses 7 and 28 share an error, except that CONFIRM_HOT_ORDER gets its own
                    // variant.
                    7, 28 -> if (type == ApiEndpoint.CONFIRM_HOT_ORDER) {
                        ApiErrors.errorStatus7HotOrder()
                    } else {
                        ApiErrors.errorStatus7()
                    }
                    10 -> {
                        // Status 10 also sends SERVICE_PROCESSING the error carrying the custom
                        // message, while the endpoint itself gets the error without it.
                        val serviceError = ApiErrors.withCustomMessage(ApiErrors.errorStatus10(), msg)
                        TransactionCallbacks.dispatchResponse(ApiEndpoint.SERVICE_PROCESSING, ErrorResponse(serviceError, status))
                        ApiErrors.errorStatus10()
                    }
                    13, 29 -> ApiErrors.errorStatus13()
                    15 -> ApiErrors.errorStatus15()
                    16 -> ApiErrors.errorStatus16()
                    23 -> ApiErrors.errorStatus23()
                    24 -> ApiErrors.errorStatus24()
                    25 -> ApiErrors.errorStatus25()
                    26 -> ApiErrors.errorStatus26()
                    30 -> ApiErrors.errorStatus30()
                    else -> ApiErrors.commonError()
                }
                // Only the common error carries the server's custom message
                if (error == ApiErrors.commonError()) {
                    error = ApiErrors.withCustomMessage(error, msg)
                }
                TransactionCallbacks.dispatchResponse(type, ErrorResponse(error, status))
                return true
            }
            39 -> {
                // Status 39 refreshes DriverState before sending Status39.
                DriverState.refresh()
                TransactionCallbacks.dispatchResponse(type, Status39(status))
                return true
            }
            40 -> {
                val error = ApiErrors.withCustomMessage(ApiErrors.errorStatus40(), msg)
                TransactionCallbacks.dispatchResponse(type, ErrorResponse(error, status))
                return true
            }
            73 -> {
                TransactionCallbacks.dispatchResponse(ApiEndpoint.SERVICE_PROCESSING, Status73(status))
                TransactionCallbacks.dispatchResponse(type, ResponseError(receivedValue, msg, status))
                return true
            }
            74 -> {
                // Status 74 reuses the same error as status 121.
                val error = ApiErrors.withCustomMessage(ApiErrors.errorStatus121(), msg)
                TransactionCallbacks.dispatchResponse(type, ErrorResponse(error, status))
                return true
            }
            76 -> {
                TransactionCallbacks.dispatchResponse(type, StatusCodeException(status))
                return true
            }
            77 -> {
                TransactionCallbacks.dispatchResponse(type, TomorrowOrderSavedResponse(status))
                return true
            }
            17, 55 -> {
                // 17 and 55 both report ORDER_ALREADY_TAKEN together with the raw reply.
                TransactionCallbacks.dispatchResponse(type, OrderResponse(OrderResponse.OrderResult.ORDER_ALREADY_TAKEN, receivedValue, status))
                return true
            }
            -408 -> {
                // -408 and -1 force a sign-out on ordinary endpoints and send no event. Only ENTER
                // and GET_SETTINGS receive a reply object. Since -1 is also the default for a
                // missing "sts", a reply without a status signs out the driver on other endpoints.
                if (type != ApiEndpoint.ENTER && type != ApiEndpoint.GET_SETTINGS) {
                    DriverAccount.signOut(force = true)
                } else {
                    TransactionCallbacks.dispatchResponse(type, RetryResponse(status))
                }
                return true
            }
            -1 -> {
                if (type != ApiEndpoint.ENTER && type != ApiEndpoint.GET_SETTINGS) {
                    DriverAccount.signOut(force = true)
                } else {
                    TransactionCallbacks.dispatchResponse(type, JsonResponse3(receivedValue, status))
                }
                return true
            }
            8 -> {
                val finished = OrderResponse.OrderResult.CONFIRMED
                // The order id is cached only when "idoacc" is present, so an older cached id is
                // kept otherwise.
                if (receivedValue.has("idoacc")) {
                    val id = receivedValue.optLong("idoacc")
                    WorkStatusManager.OrderIdCache.setOrderId(id)
                }
                val orderResponse = OrderResponse(finished, receivedValue, status)
                TransactionCallbacks.dispatchResponse(type, orderResponse)
                // The same CONFIRMED response object goes to the requesting endpoint and to
                // NOTIF_CONFIRM_ORDER_RESPONSE, and then DriverState is refreshed.
                TransactionCallbacks.dispatchResponse(ApiEndpoint.NOTIF_CONFIRM_ORDER_RESPONSE, orderResponse)
                DriverState.refresh()
                return true
            }
            9, 37, 46, 144 -> {
                // All four offer statuses share receiveOrderForConfirm, which picks the record
                // value and the log path from the status.
                receiveOrderForConfirm(status, receivedValue)
                return true
            }
            14, 124 -> {
                // The loop sorts each item by its parsed message type into three groups: changed
                // order ids, stored messages and chat entries. Each non-empty group is sent once
                // after the loop, not once per item.
                val changedOrderIds = HashSet<Long>()
                val messages = ArrayList<Message>()
                val chatMessages = ArrayList<ChatEntry>()
                if (receivedValue.has("orders")) {
                    val orders = receivedValue.getJSONArray("orders")
                    for (index in 0 until orders.length()) {
                        val item = orders.getJSONObject(index)
                        val outAddress: String?
                        if (status == 124) {
                            outAddress = item.optString("A_OUT_1")
                            if (!outAddress.isNullOrEmpty()) {
                                WorkStatusManager.setOutAddress(outAddress)
                            }
                        } else {
                            outAddress = null
                        }
                        val parsed = OrderJsonParser.parseMessageItem(item, outAddress)
                        val messageType = parsed.first
                        when (messageType) {
                            MessageType2.ORDER -> {
                                SoundPlayer.playSound(SoundRepository.SoundKind.ALERT)
                                try {
                                    // "A_IN" holds its own JSON text, and "o" is the new order id.
                                    // A missing id (-1) or malformed JSON is skipped silently
                                    // after the alert sound has played.
                                    val orderId = JSONObject(item.optString("A_IN")).optLong("o", -1L)
                                    if (orderId != -1L) {
                                        WorkStatusManager.OrderIdCache.setOrderId(orderId)
                                        ExecutingOrders.resetLastLoadTime()
                                    }
                                } catch (ignored: Exception) {
                                }
                            }
                            MessageType2.ORDER_HAS_CHANGED_PAID_WAITING,
                            MessageType2.ORDER_HAS_CHANGED -> {
                                // Reload the executing order at most once per 4 seconds
                                if (Math.abs(System.currentTimeMillis() - lastOrderChangedAt) >= 4000L) {
                                    lastOrderChangedAt = System.currentTimeMillis()
                                    // The reload and the EXECUTING_ORDER_HAS_CHANGED event happen
                                    // inside the throttle window check, so a burst of change
                                    // messages gives a single reload. The paid-waiting variant
                                    // reloads silently, without the notification sound.
                                    ExecutingOrders.loadOrders(true, true)
                                    TransactionCallbacks.dispatchResponse(ApiEndpoint.EXECUTING_ORDER_HAS_CHANGED, StatusBase(0))
                                    if (messageType != MessageType2.ORDER_HAS_CHANGED_PAID_WAITING) {
                                        SoundPlayer.playSound(SoundRepository.SoundKind.NOTIFICATION)
                                    }
                                }
                                // Changed ids are collected even when the reload is throttled. The
                                // set stores each message's timestamp value, so repeated entries
                                // collapse into one.
                                if (messageType != MessageType2.ORDER_HAS_CHANGED_PAID_WAITING) {
                                    val message = parsed.second
                                    if (message != null) {
                                        changedOrderIds.add(message.timestamp)
                                    }
                                }
                            }
                            // Command messages are accepted and ignored; they go into no group.
                            MessageType2.CMD_MESSAGE -> {
                            }
                            MessageType2.CHAT_CLIENT_MESSAGE,
                            MessageType2.CHAT_LOGIST_MESSAGE -> {
                                val message = parsed.second
                                // Only ChatEntry instances are kept as chat messages; other
                                // message objects of these types are dropped.
                                if (message != null && message is ChatEntry) {
                                    chatMessages.add(message)
                                }
                            }
                            else -> {
                                // A cancellation plays its sound, reads "id_ord" and "can_rate"
                                // from the "A_IN" JSON and announces the cancel with status 0. A
                                // rating request is queued only when can_rate is 1. Unlike chat
                                // messages, the message still goes into the regular list.
                                if (messageType == MessageType2.ORDER_CANCELED) {
                                    SoundPlayer.playSound(SoundRepository.SoundKind.ORDER_CANCELED)
                                    try {
                                        val body = JSONObject(item.optString("A_IN"))
                                        val orderId = body.optLong("id_ord", -1L)
                                        val canRate = body.optInt("can_rate", 0) == 1
                                        if (orderId != -1L) {
                                            TransactionCallbacks.dispatchResponse(ApiEndpoint.ORDER_CANCELED_MESSAGE, OrderCanceledResponse(orderId, 0))
                                            if (canRate) {
                                                RatingRequests.add(orderId)
                                            }
                                        }
                                    } catch (ignored: Exception) {
                                    }
                                }
                                val message = parsed.second
                                if (message is Message) {
                                    messages.add(message)
                                }
                            }
                        }
                    }
                }
                if (messages.isNotEmpty()) {
                    TransactionCallbacks.dispatchResponse(ApiEndpoint.NEW_MESSAGES, MessageListResult(messages))
                }
                if (chatMessages.isNotEmpty()) {
                    TransactionCallbacks.dispatchResponse(ApiEndpoint.NEW_CHAT_MESSAGES, MessageListHolder(chatMessages))
                    // Only entries from the LOGIST role are added to the unread logist chat
                    // counter, on top of its current value.
                    val logistCount = chatMessages.count { it.chatType == ChatService.SenderRole.LOGIST }
                    if (logistCount > 0) {
                        WorkStatusManager.OrdersCounter.updateNewLogistChatMessages(WorkStatusManager.OrdersCounter.newChatMessages + logistCount)
                    }
                }
                if (changedOrderIds.isNotEmpty()) {
                    TransactionCallbacks.dispatchResponse(ApiEndpoint.SERVICE_PROCESSING, OrdersChangedResponse(changedOrderIds))
                }
                // Both unread counters are re-read from the stores after every message batch, even
                // an empty one.
                WorkStatusManager.OrdersCounter.updateUnreadMessages(Preferences.Messages.unreadCount().toLong())
                WorkStatusManager.OrdersCounter.updateUnreadSupportMessages(Preferences.Notifications.unseenCount().toLong())
                return true
            }
            43 -> {
                val error = ApiErrors.withCustomMessage(ApiErrors.errorStatus43(), msg)
                TransactionCallbacks.dispatchResponse(type, ErrorResponse(error, status))
                return true
            }
            33 -> {
                val error = ApiErrors.withCustomMessage(ApiErrors.errorStatus33(), msg)
                TransactionCallbacks.dispatchResponse(type, ErrorResponse(error, status))
                return true
            }
            34 -> {
                var crScssRadius = 0
                var shiftCont = 0
                var showShift = 0
                var crPoint: GeoPoint? = null

                // Status 34 reads its fields from the "s_tm" object. A zero on either coordinate
                // drops the point: b_x 53.9 with b_y 0 gives a null point. "shift_ws" of 1 turns
                // into the true flag.
                if (receivedValue.has("s_tm")) {
                    val jObject = receivedValue.getJSONObject("s_tm")
                    val b_x = jObject.optDouble("b_x", 0.0)
                    val b_y = jObject.optDouble("b_y", 0.0)
                    crPoint = if (b_x != 0.0 && b_y != 0.0) GeoPoint(b_x, b_y) else null
                    crScssRadius = jObject.optInt("r", 0)
                    shiftCont = jObject.optInt("shift_cp", 0)
                    showShift = jObject.optInt("shift_ws", 0)
                }
                TransactionCallbacks.dispatchResponse(type, LoaderInfo(crPoint, crScssRadius, shiftCont, showShift == 1, status))
                return true
            }
            35 -> {
                TransactionCallbacks.dispatchResponse(type, StatusEvent(status))
                return true
            }
            48 -> {
                // Status 48 on other endpoints sends the parsed order list and "status_back" to
                // SERVICE_PROCESSING and returns false, so the generic fallback can still fire.
                // The three confirm endpoints get the status-48 error instead.
                if (type != ApiEndpoint.CONFIRM_HOT_ORDER &&
                    type != ApiEndpoint.CONFIRM_ORDER_DEFAULT &&
                    type != ApiEndpoint.CONFIRM_ORDER_ON_TOMORROW
                ) {
                    val orderWsList = OrderJsonParser.parseOrderList(receivedValue)
                    val statusBack = receivedValue.optInt("status_back", 0)
                    TransactionCallbacks.dispatchResponse(ApiEndpoint.SERVICE_PROCESSING, OrdersWithStatus(orderWsList, statusBack, status))
                    return false
                }
                val error = ApiErrors.withCustomMessage(ApiErrors.errorStatus48(), msg)
                TransactionCallbacks.dispatchResponse(type, ErrorResponse(error, status))
                return true
            }
            49 -> {
                DriverState.refresh()
                TransactionCallbacks.dispatchResponse(type, HiEvent(status))
                val gruzTimeWs = receivedValue.optInt("status_back")
                // The cargo order timer runs only when three conditions hold: "status_back" equals
                // the CLIENT_IN_CAR id, the driver has the GRUZ service group and the
                // GRUZ_ORDER_TIMER feature is on.
                if (gruzTimeWs == DriverStatus.CLIENT_IN_CAR.statusId() &&
                    DriverAccount.hasServiceGroup(ServiceGroup.GRUZ) &&
                    FeatureFlags.isEnabled(FeatureFlags.Feature.GRUZ_ORDER_TIMER)) {
                    // When "s_gtr" is present, the "gtr" object is applied to
                    // ExecutingOrders.executingOrderId. Otherwise SERVICE_PROCESSING gets
                    // GeofenceTimerResponse.
                    if (receivedValue.has("s_gtr")) {
                        val jsonObject = receivedValue.getJSONObject("gtr")
                        OrderTimerHelper.applyOrderData(jsonObject, ExecutingOrders.executingOrderId)
                    } else {
                        TransactionCallbacks.dispatchResponse(ApiEndpoint.SERVICE_PROCESSING, GeofenceTimerResponse(status))
                    }
                }
                return true
            }
            50 -> {
                DriverState.refresh()
                TransactionCallbacks.dispatchResponse(type, OrderClosedResponse(status))
                return true
            }
            51 -> {
                // The event carries -1 when "sdacha" is missing.
                val orderChange = receivedValue.optInt("sdacha", -1)
                TransactionCallbacks.dispatchResponse(type, ChangeResponse(orderChange, status))
                return true
            }
            52 -> {
                // Int.MIN_VALUE marks a missing key, so any sent value, including 0 or a negative
                // one, is stored. The event is sent in both cases, carrying the marker when the
                // key is absent.
                val valueRadius = receivedValue.optInt("radiusSearch", Int.MIN_VALUE)
                if (valueRadius != Int.MIN_VALUE) {
                    DriverAccount.DriverBalance.setAmount(valueRadius)
                }
                TransactionCallbacks.dispatchResponse(type, Status52(valueRadius, status))
                return true
            }
            58 -> {
                val mapsWsList = ResponseParser.parseHeatMapItems(receivedValue)
                TransactionCallbacks.dispatchResponse(type, MapsResponse(mapsWsList, status))
                return true
            }
            59 -> {
                val url = receivedValue.optString("url")
                TransactionCallbacks.dispatchResponse(type, UrlResult(url, status))
                return true
            }
            60 -> {
                TransactionCallbacks.dispatchResponse(type, ErrorStatus(status))
                DriverState.refresh()
                return true
            }
            61 -> {
                val seconds = receivedValue.optInt("tm", 0)
                // A negative "tm" is an error. Otherwise a countdown is sent and DriverState is
                // refreshed; a missing "tm" counts as a 0-second countdown.
                if (seconds < 0) {
                    val error = ApiErrors.withCustomMessage(ApiErrors.errorStatus61(), msg)
                    TransactionCallbacks.dispatchResponse(type, ErrorResponse(error, status))
                } else {
                    TransactionCallbacks.dispatchResponse(type, CountdownResult(seconds, status))
                    DriverState.refresh()
                }
                return true
            }
            62 -> {
                TransactionCallbacks.dispatchResponse(type, StatusSignal(status))
                DriverState.refresh()
                return true
            }
            63 -> {
                val error = ApiErrors.withCustomMessage(ApiErrors.errorStatus63(), msg)
                TransactionCallbacks.dispatchResponse(type, ErrorResponse(error, status))
                return true
            }
            64 -> {
                // Status 64 only refreshes DriverState and sends nothing, but it is still counted
                // as handled.
                DriverState.refresh()
                return true
            }
            65 -> {
                // Truck profiles get only the balance history with an empty second list. Other
                // vehicle types get the balance and the order list parsed together.
                if (DriverAccount.profile().vehicleType() == VehicleType.TRUCK) {
                    val userCode = ResponseParser.parseBalanceHistory(receivedValue)
                    val drDopInformationList = emptyList<Nothing>()
                    TransactionCallbacks.dispatchResponse(type, BalanceHolder(userCode, drDopInformationList, status))
                } else {
                    val (userCode, drDopInformationList) = ResponseParser.parseBalanceAndOrders(receivedValue)
                    TransactionCallbacks.dispatchResponse(type, BalanceHolder(userCode, drDopInformationList, status))
                }
                return true
            }
            66 -> {
                val findCancelState = ResponseParser.parseOrdersWithReasons(receivedValue)
                TransactionCallbacks.dispatchResponse(type, CancelOrEditState(findCancelState, status))
                return true
            }
            67 -> {
                // A rating request is queued only when "can_rate" is 1 and "order_id" is non-zero.
                // The "MMSG" text then goes as separate exception objects to the endpoint and to
                // SERVICE_PROCESSING.
                if (receivedValue.optInt("can_rate", 0) == 1) {
                    val orderId = receivedValue.optLong("order_id", 0L)
                    if (orderId != 0L) {
                        RatingRequests.add(orderId)
                    }
                }
                DriverState.refresh()
                val mmsg = receivedValue.optString("MMSG")
                TransactionCallbacks.dispatchResponse(type, ErrorResponseException(mmsg, status))
                TransactionCallbacks.dispatchResponse(ApiEndpoint.SERVICE_PROCESSING, ErrorResponseException(
                    receivedValue.optString("MMSG"), status))
                return true
            }
            68 -> {
                // Statuses 68, 130, 197 and 199 are consumed with no action, which only keeps the
                // generic fallback from firing.
                return true
            }
            70 -> {
                val mmsg = receivedValue.optString("MMSG")
                TransactionCallbacks.dispatchResponse(type, ErrorResponseException(mmsg, status))
                TransactionCallbacks.dispatchResponse(ApiEndpoint.SERVICE_PROCESSING, ErrorResponseException(
                    receivedValue.optString("MMSG"), status))
                return true
            }
            79 -> {
                TransactionCallbacks.dispatchResponse(type, ActivationCodeSentResponse(status))
                return true
            }
            80 -> {
                TransactionCallbacks.dispatchResponse(type, JsonResponse(receivedValue, status))
                return true
            }
            81 -> {
                TransactionCallbacks.dispatchResponse(type, StatusResult(status))
                return true
            }
            82, 83, 150 -> {
                // Book orders are sent only when the list is not empty. The label comes from the
                // status: 83 gives TYPE_CONFIRM, 150 gives TYPE_CONFIRM_CHANGES and 82 gives
                // TYPE_SELECT. An empty list is still reported as handled.
                val findSelectedList = ResponseParser.parseOrders(receivedValue, OrderType.BOOK)
                if (findSelectedList.isNotEmpty()) {
                    val type2 = when (status) {
                        83 -> "TYPE_CONFIRM"
                        150 -> "TYPE_CONFIRM_CHANGES"
                        else -> "TYPE_SELECT"
                    }
                    TransactionCallbacks.dispatchResponse(ApiEndpoint.SERVICE_PROCESSING, BookOrderResponse(findSelectedList, type2, status))
                }
                return true
            }
            84 -> {
                TransactionCallbacks.dispatchResponse(type, TimestampedStatus(0L, status))
                DriverState.refresh()
                return true
            }
            85 -> {
                val messageList = ArrayList<Message>()
                if (receivedValue.has("orders")) {
                    try {
                        val orders = receivedValue.getJSONArray("orders")
                        for (index in 0 until orders.length()) {
                            val jObject = orders.getJSONObject(index)

                            val reason = jObject.optString("cancel_reason")
                            var body = jObject.optString("A_IN")
                            // A non-empty cancel reason is appended after a blank line. Example:
                            // A_IN "Trip" with reason "Late" gives "Trip\n\nLate".
                            body += if (reason.isNotEmpty()) {
                                "\n\n$reason"
                            } else {
                                ""
                            }

                            val messageType = MessageType2.ORDER_RESERVATION_CANCELED
                            // Each cancellation is stored in Preferences.Messages first. The value
                            // it returns becomes the in-memory Message, so the event and the store
                            // refer to the same entry.
                            val msgDb = Preferences.Messages.add(messageType.type, null, body, System.currentTimeMillis(), false, null, null, null, 0.0, 0.0, null)
                            val msg2 = Message(msgDb, messageType, null, body, Calendar.getInstance(), false, null, null, null, 0.0, 0.0)
                            messageList.add(msg2)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    if (messageList.isNotEmpty()) {
                        TransactionCallbacks.dispatchResponse(ApiEndpoint.NEW_MESSAGES, MessageListResult(messageList))
                        WorkStatusManager.OrdersCounter.updateUnreadMessages(Preferences.Messages.unreadCount().toLong())
                    }
                }
                DriverState.refresh()
                return true
            }
            86 -> {
                val userCode = ResponseParser.parseGeozone(receivedValue)
                val rating = receivedValue.optInt("zm", 0)
                TransactionCallbacks.dispatchResponse(type, PointsResult(userCode, rating, status))
                return true
            }
            87 -> {
                // Status 87 sets the geozone mode from "zm", where a missing key gives 0, and then
                // confirms.
                GeozoneMode.setModeFromCode(receivedValue.optInt("zm"))
                TransactionCallbacks.dispatchResponse(type, StatusWrapper(status))
                return true
            }
            88 -> {
                val error = ApiErrors.withCustomMessage(ApiErrors.errorStatus88(), msg)
                TransactionCallbacks.dispatchResponse(type, ErrorResponse(error, status))
                return true
            }
            90 -> {
                // Status 90 turns FeatureToggle off; applyServerFlags turns it back on when
                // "sos_en" is 1.
                FeatureToggle.state = FeatureToggle.ToggleState.DISABLED
                DriverState.refresh()
                return true
            }
            91 -> {
                val mediaListWsList = ResponseParser.parseDriverInfo(status, receivedValue)

                // Driver name, image code and terminal credentials are persisted before the parsed
                // object is sent. "tac" is stored as the auto type, with -1 when missing.
                SettingsStore.putString("DRIVER_FULL_NAME", mediaListWsList.fullName())
                SettingsStore.putString("DRIVER_IMG_CODE", mediaListWsList.imageCode())

                SettingsStore.driverTerminalCompanyId.set(mediaListWsList.idCompanyTerminal)
                SettingsStore.driverTerminalLogin.set(mediaListWsList.terminalLogin)
                SettingsStore.driverTerminalPass.set(mediaListWsList.terminalPass)

                SettingsStore.putInt("DRIVER_AUTO_TYPE", receivedValue.optInt("tac", -1))

                TransactionCallbacks.dispatchResponse(type, mediaListWsList)
                return true
            }
            92 -> {
                TransactionCallbacks.dispatchResponse(type, Status92(status))
                return true
            }
            93 -> {
                val error = ApiErrors.withCustomMessage(ApiErrors.errorStatus93(), msg)
                TransactionCallbacks.dispatchResponse(type, ErrorResponse(error, status))
                return true
            }
            94 -> {
                DriverState.refresh()
                // Status 94 refreshes DriverState and reuses the error of status 43.
                val error = ApiErrors.withCustomMessage(ApiErrors.errorStatus43(), msg)
                TransactionCallbacks.dispatchResponse(type, ErrorResponse(error, status))
                return true
            }
            95 -> {
                val wsList = ResponseParser.extractPayload(receivedValue)
                TransactionCallbacks.dispatchResponse(type, Status95(wsList, status))
                return true
            }
            96 -> {
                val error = ApiErrors.withCustomMessage(ApiErrors.errorStatus96(), msg)
                TransactionCallbacks.dispatchResponse(type, ErrorResponse(error, status))
                return true
            }
            102 -> {
                val error = ApiErrors.withCustomMessage(ApiErrors.errorStatus102(), msg)
                TransactionCallbacks.dispatchResponse(type, ErrorResponse(error, status))
                return true
            }
            103 -> {
                val userCode = ResponseParser.parseBalanceItems(receivedValue)
                // The parsed balance is stored in DriverBalance before the event, so readers of
                // the balance and the listener agree.
                DriverAccount.DriverBalance.setAmount(userCode)
                TransactionCallbacks.dispatchResponse(type, BalanceResult(userCode, status))
                return true
            }
            104 -> {
                TransactionCallbacks.dispatchResponse(type, ResultStatus(status))
                return true
            }
            105 -> {
                val minBalance = receivedValue.optInt("min_balance")
                val balance = receivedValue.optInt("balance")
                // The available amount is balance minus "min_balance", clamped at 0. Example:
                // balance 500 with min_balance 700 gives -200, sent as 0 together with the raw
                // 500.
                val balanceWs = balance - minBalance
                val currentBalance = if (balanceWs < 0) 0 else balanceWs
                TransactionCallbacks.dispatchResponse(type, BalanceValue(currentBalance, balance, status))
                return true
            }
            107 -> {
                val currentDay = receivedValue.optInt("max_day_limit", 0)
                val currentWeek = receivedValue.optInt("max_week_limit", 0)
                TransactionCallbacks.dispatchResponse(type, RateLimitStatus(currentDay, currentWeek, status))
                return true
            }
            108 -> {
                val fromMinutes = receivedValue.optInt("time_from", -1)
                // A missing "time_from" or "time_to" is passed to TimeOfDay as -1.
                val timeFrom = TimeOfDay(fromMinutes)
                val toMinutes = receivedValue.optInt("time_to", -1)
                val timeTo = TimeOfDay(toMinutes)
                TransactionCallbacks.dispatchResponse(type, TimeRange(timeFrom, timeTo, status))
                return true
            }
            110, 111 -> {
                val valueId =
                    receivedValue.optInt(if (status == 110) "interval" else "period")
                TransactionCallbacks.dispatchResponse(type, PeriodCheckResult(status == 110, valueId, status))
                return true
            }
            109 -> {
                TransactionCallbacks.dispatchResponse(type, StatusFault(status))
                return true
            }
            112 -> {
                TransactionCallbacks.dispatchResponse(type, BookingAppliedResponse(status))
                return true
            }
            115 -> {
                DriverState.refresh()
                return true
            }
            116 -> {
                val id = receivedValue.optLong("txv", -1L)
                // Missing "txv" gives -1 and missing "crds_id" gives an empty string.
                val cardId = receivedValue.optString("crds_id", "")
                TransactionCallbacks.dispatchResponse(type, TariffsAcceptedEvent(id, cardId, status))
                return true
            }
            117 -> {
                val prices = ArrayList<TrackPoint>()
                var isPromo = 0
                val priceObject = receivedValue.optJSONObject("restore")
                if (priceObject != null) {
                    val way = priceObject.optString("way")
                    // The track is decoded from "restore.way". Without a "restore" object the list
                    // stays empty and the promo flag stays 0.
                    prices.addAll(GeoCodec.parseWay(way))
                    if (prices.size > 1) {
                        // Track points are ordered by time, whatever order the encoded way
                        // used.
                        prices.sortWith { o1, o2 ->
                            compareValues(o1.timestamp, o2.timestamp)
                        }
                    }
                    isPromo = priceObject.optInt("d_promo", 0)
                }
                // "add_disc" is a percent discount turned into a price factor. Example: 15 gives
                // (100 - 15) / 100 = 0.85; a missing value gives 1.0.
                val mult = (100.0 - receivedValue.optDouble("add_disc", 0.0)) / 100.0
                TransactionCallbacks.dispatchResponse(type, PromoWayResult(prices, isPromo, mult, status))
                return true
            }
            118 -> {
                // Status 118 sends ZeroStatus to SERVICE_PROCESSING and a ResponseError to the
                // endpoint.
                TransactionCallbacks.dispatchResponse(ApiEndpoint.SERVICE_PROCESSING, ZeroStatus(status))
                TransactionCallbacks.dispatchResponse(type, ResponseError(receivedValue, msg, status))
                return true
            }
            119 -> {
                val error = ApiErrors.withCustomMessage(ApiErrors.errorStatus119(), msg)
                TransactionCallbacks.dispatchResponse(type, ErrorResponse(error, status))
                return true
            }
            120 -> {
                val error = ApiErrors.withCustomMessage(ApiErrors.errorStatus120(), msg)
                TransactionCallbacks.dispatchResponse(type, ErrorResponse(error, status))
                return true
            }
            121 -> {
                val error = ApiErrors.withCustomMessage(ApiErrors.errorStatus121(), msg)
                TransactionCallbacks.dispatchResponse(type, ErrorResponse(error, status))
                return true
            }
            122 -> {
                TransactionCallbacks.dispatchResponse(type, ResponseError(receivedValue, msg, status))
                return true
            }
            123 -> {
                TransactionCallbacks.dispatchResponse(type, StatusFaultAlt(status))
                return true
            }
            125 -> {
                val questions = ResponseParser.parseDriverQuestions(receivedValue)
                TransactionCallbacks.dispatchResponse(type, QuestionsResponse(questions, status))
                return true
            }
            126 -> {
                WorkStatusManager.OrdersCounter.updateNotPassedInterviews(receivedValue.optInt("cnt_ques", 0))
                TransactionCallbacks.dispatchResponse(type, StatusOnlyResponse(status))
                return true
            }
            127 -> {
                val questions = ResponseParser.parsePhoneDepartments(receivedValue)
                TransactionCallbacks.dispatchResponse(type, PhonesResponse(questions, status))
                return true
            }
            128 -> {
                val taxiInfo = ResponseParser.parseTrips(receivedValue)
                TransactionCallbacks.dispatchResponse(type, StatisticsResponse(taxiInfo, status))
                return true
            }
            129 -> {
                val currentWeek = receivedValue.optInt("plan_curr")
                val sumMonth = receivedValue.optInt("plan_sum")
                val nextWeek = receivedValue.optInt("plan_next")
                TransactionCallbacks.dispatchResponse(type, PlanStatus(currentWeek, nextWeek, sumMonth, status))
                return true
            }
            130 -> {
                return true
            }
            131, 145 -> {
                val error = ApiErrors.withCustomMessage(ApiErrors.errorStatus131(), msg)
                TransactionCallbacks.dispatchResponse(type, ErrorResponse(error, status))
                return true
            }
            132 -> {
                // "ttc" is nested under "ap", and a missing object or key gives 0.
                val ttc = receivedValue.optJSONObject("ap")?.optLong("ttc", 0L) ?: 0L
                DriverState.refresh()
                TransactionCallbacks.dispatchResponse(type, TimestampedStatus(ttc, status))
                return true
            }
            133 -> {
                val error = ApiErrors.withCustomMessage(ApiErrors.errorStatus133(), msg)
                TransactionCallbacks.dispatchResponse(type, ErrorResponse(error, status))
                return true
            }
            134, 149 -> {
                val error = ApiErrors.withCustomMessage(ApiErrors.errorStatus134(), msg)
                TransactionCallbacks.dispatchResponse(type, ErrorResponse(error, status))
                return true
            }
            135 -> {
                val error = ApiErrors.withCustomMessage(ApiErrors.errorStatus135(), msg)
                TransactionCallbacks.dispatchResponse(type, ErrorResponse(error, status))
                return true
            }
            137 -> {
                val error = ApiErrors.withCustomMessage(ApiErrors.errorStatus137(), msg)
                TransactionCallbacks.dispatchResponse(type, ErrorResponse(error, status))
                return true
            }
            138 -> {
                val error = ApiErrors.withCustomMessage(ApiErrors.errorStatus138(), msg)
                TransactionCallbacks.dispatchResponse(type, ErrorResponse(error, status))
                return true
            }
            139 -> {
                TransactionCallbacks.dispatchResponse(type, StatusError2(status))
                DriverState.refresh()
                return true
            }
            140 -> {
                val orderWsList = OrderJsonParser.parseOrderList(receivedValue)
                TransactionCallbacks.dispatchResponse(type, OrdersResponse(orderWsList, status))
                return true
            }
            141 -> {
                val infoCode = receivedValue.optInt("tac")
                val vehicleTypes = ResponseParser.parseCarClasses(receivedValue)
                // Bit 0 of the "bl" mask becomes the Boolean in the event.
                val orderTypeId = BitUtils.isBitSet(receivedValue.optLong("bl"), 0)
                TransactionCallbacks.dispatchResponse(type, OrderTypeEvent(infoCode, vehicleTypes, orderTypeId, status))
                return true
            }
            143 -> {
                DriverState.refresh()
                TransactionCallbacks.dispatchResponse(type, ErrorResult(status))
                return true
            }
            147 -> {
                val code = receivedValue.optInt("tac")
                val dataPrice = receivedValue.optString("hexos")
                val k2 = receivedValue.optDouble("k2")
                val k2BanAddons = receivedValue.optLong("k2_fix")
                // The "hexos" text is split on ";", and its first two parts become the two price
                // values. A missing part is null. Example: "p0;p1;p2" gives "p0" and "p1".
                // "pseudo_id" is read only when the text is non-empty; otherwise the index is 0.
                if (dataPrice.isNotEmpty()) {
                    val dataPriceSplit = dataPrice.split(";")
                    val price0 = dataPriceSplit.getOrNull(0)
                    val price1 = dataPriceSplit.getOrNull(1)
                    val defaultIndexCustom = receivedValue.optInt("pseudo_id", 0)
                    TransactionCallbacks.dispatchResponse(type, PricingSnapshot(code, price0, price1, k2, k2BanAddons, defaultIndexCustom, status))
                } else {
                    TransactionCallbacks.dispatchResponse(type, PricingSnapshot(code, null, null, k2, k2BanAddons, 0, status))
                }
                return true
            }
            148, 171 -> {
                // The error depends on the driver: one message for the two listed TaxiCity ids,
                // then a separate one for account type 3, then the default. All three carry the
                // custom message.
                if (DriverAccount.cityId().toString() == TaxiCity.TAXI_BREST.id ||
                    DriverAccount.cityId().toString() == TaxiCity.TAXI_GOMEL.id) {
                    val error = ApiErrors.withCustomMessage(ApiErrors.errorStatus148City(), msg)
                    TransactionCallbacks.dispatchResponse(type, ErrorResponse(error, status))
                } else {
                    if (DriverAccount.accountType() == 3) {
                        val error = ApiErrors.withCustomMessage(ApiErrors.errorStatus148Type3(), msg)
                        TransactionCallbacks.dispatchResponse(type, ErrorResponse(error, status))
                    } else {
                        val error = ApiErrors.withCustomMessage(ApiErrors.errorStatus148(), msg)
                        TransactionCallbacks.dispatchResponse(type, ErrorResponse(error, status))
                    }
                }
                return true
            }
            151 -> {
                TransactionCallbacks.dispatchResponse(type, StatusResponse2(status))
                return true
            }
            152 -> {
                val error = ApiErrors.withCustomMessage(ApiErrors.errorStatus152(), msg)
                TransactionCallbacks.dispatchResponse(type, ErrorResponse(error, status))
                return true
            }
            153, 154, 155 -> {
                // Statuses 153 to 155 all use the common error with the server's custom message.
                val error = ApiErrors.withCustomMessage(ApiErrors.commonError(), msg)
                TransactionCallbacks.dispatchResponse(type, ErrorResponse(error, status))
                return true
            }
            156, 158 -> {
                // Statuses 156 and 158 send the custom message wrapped in CustomMessageException.
                TransactionCallbacks.dispatchResponse(type, CustomMessageException(msg, status))
                return true
            }
            157 -> {
                TransactionCallbacks.dispatchResponse(type, StatusError5(status))
                return true
            }
            159 -> {
                TransactionCallbacks.dispatchResponse(type, Status159(status))
                return true
            }
            160 -> {
                val error = ApiErrors.withCustomMessage(ApiErrors.errorStatus160(), msg)
                TransactionCallbacks.dispatchResponse(type, ErrorResponse(error, status))
                return true
            }
            161 -> {
                val gg = ResponseParser.parseSearchSettings(receivedValue)
                // The parsed auto-order and auto-button states are applied to WorkStatusManager
                // before the event is sent.
                WorkStatusManager.AutoModes.setActive(gg.ordersEnabled(), gg.buttonEnabled())
                val id = receivedValue.optInt("id_auto")
                TransactionCallbacks.dispatchResponse(type, SettingsStatusResult(gg, id, status))
                return true
            }
            162 -> {
                TransactionCallbacks.dispatchResponse(type, SelectionSettingsSavedResponse(status))
                DriverState.refresh()
                return true
            }
            163 -> {
                TransactionCallbacks.dispatchResponse(type, StatusException(status))
                DriverState.refresh()
                return true
            }
            164 -> {
                val error = ApiErrors.withCustomMessage(ApiErrors.errorStatus164(), msg)
                TransactionCallbacks.dispatchResponse(type, ErrorResponse(error, status))
                return true
            }
            165 -> {
                val orderWsList = ResponseParser.parseOrders(receivedValue)
                val hash = receivedValue.optString("au_hash")
                TransactionCallbacks.dispatchResponse(type, OrderListResult(orderWsList, hash, status))
                return true
            }
            166 -> {
                TransactionCallbacks.dispatchResponse(type, StatusResponse(status))
                return true
            }
            167 -> {
                // Only "auction_sts" 1 refreshes DriverState and caches "idoacc" when present.
                // Every value is sent in AuctionStatus.
                val stsAuction = receivedValue.optInt("auction_sts")
                if (stsAuction == 1) {
                    DriverState.refresh()
                    if (receivedValue.has("idoacc")) {
                        val idoacc = receivedValue.optLong("idoacc")
                        WorkStatusManager.OrderIdCache.setOrderId(idoacc)
                    }
                }
                TransactionCallbacks.dispatchResponse(type, AuctionStatus(stsAuction, status))
                return true
            }
            169 -> {
                val balance = receivedValue.optInt("balance")
                // The balance is stored before the event, and a missing key stores 0.
                DriverAccount.DriverBalance.setAmount(balance)
                TransactionCallbacks.dispatchResponse(type, BalanceState(balance, status))
                return true
            }
            170 -> {
                val currentNotices = ResponseParser.parsePushMessages(receivedValue)
                if (currentNotices.isNotEmpty()) {
                    // Only notices with the important bit are saved to Preferences.Messages. The
                    // resend-documents bit switches their category from IMPORTANT to
                    // NEED_RESEND_DOCS. The whole list, saved or not, then goes to
                    // SERVICE_PROCESSING.
                    for (noticeWS in currentNotices) {
                        val bits = NoticeRules.Bits
                        if (BitUtils.isBitSet(noticeWS.options, bits.importantBit())) {
                            val categoryId = if (BitUtils.isBitSet(noticeWS.options, bits.resendDocsBit())) {
                                MessageType2.NEED_RESEND_DOCS.type
                            } else {
                                MessageType2.IMPORTANT.type
                            }
                            Preferences.Messages.add(
                                categoryId,
                                noticeWS.title,
                                noticeWS.text,
                                System.currentTimeMillis(),
                                true,
                                null,
                                null,
                                null,
                                0.0,
                                0.0,
                                System.currentTimeMillis().toString(),
                                noticeWS.id_order.toString(),
                                System.currentTimeMillis().toString())
                        }
                    }
                    TransactionCallbacks.dispatchResponse(
                        ApiEndpoint.SERVICE_PROCESSING,
                        PushesResult(currentNotices, status)
                    )
                }
                return true
            }
            172 -> {
                val error = ApiErrors.withCustomMessage(ApiErrors.errorStatus172(), msg)
                TransactionCallbacks.dispatchResponse(type, ErrorResponse(error, status))
                return true
            }
            173 -> {
                val offers = ResponseParser.parseOffers(receivedValue)
                val deposit = offers.bought
                val taxes = offers.offers
                TransactionCallbacks.dispatchResponse(type, ItemsResponse(deposit, taxes, status))
                return true
            }
            174 -> {
                TransactionCallbacks.dispatchResponse(type, ConditionalStatus(status))
                return true
            }
            175, 176, 177 -> {
                // 175, 176 and 177 each pick their own error, and all of them carry the custom
                // message.
                val error = when (status) {
                    176 -> ApiErrors.withCustomMessage(ApiErrors.errorStatus176(), msg)
                    177 -> ApiErrors.withCustomMessage(ApiErrors.errorStatus177(), msg)
                    else -> ApiErrors.withCustomMessage(ApiErrors.errorStatus175(), msg)
                }
                TransactionCallbacks.dispatchResponse(type, ErrorResponse(error, status))
                return true
            }
            178 -> {
                val works = ResponseParser.parseMotivationData(receivedValue)
                // The working list and the full list from parseMotivationData are sent together in
                // one WorkListResult.
                val listRest = works.getWorking()
                val workId = works.getAll()
                TransactionCallbacks.dispatchResponse(type, WorkListResult(listRest, workId, status))
                return true
            }
            179 -> {
                val error = ApiErrors.withCustomMessage(ApiErrors.errorStatus179(), msg)
                TransactionCallbacks.dispatchResponse(type, ErrorResponse(error, status))
                return true
            }
            180 -> {
                TransactionCallbacks.dispatchResponse(type, ResponseParser.parseCardInfo(receivedValue, status))
                return true
            }
            181 -> {
                val error = ApiErrors.withCustomMessage(ApiErrors.errorStatus181(), msg)
                TransactionCallbacks.dispatchResponse(type, ErrorResponse(error, status))
                return true
            }
            182 -> {
                val error = ApiErrors.withCustomMessage(ApiErrors.errorStatus182(), msg)
                TransactionCallbacks.dispatchResponse(type, ErrorResponse(error, status))
                return true
            }
            183 -> {
                val errors = ResponseParser.parseErrors(receivedValue)
                // The parsed error list is sent as one ServerError.
                TransactionCallbacks.dispatchResponse(type, ServerError(errors, status))
                return true
            }
            184 -> {
                val minutesToOrder = receivedValue.optInt("mtocl")
                TransactionCallbacks.dispatchResponse(type, OrderWaitStatus(minutesToOrder, status))
                return true
            }
            185 -> {
                val error = ApiErrors.withCustomMessage(ApiErrors.errorStatus185(), msg)
                TransactionCallbacks.dispatchResponse(type, ErrorResponse(error, status))
                return true
            }
            188 -> {
                // A logged-in driver is signed out silently and the login screen opens with the
                // confirm-policy extra. The new-task flag is needed because it starts from the
                // application context. Launch failures are ignored, and SMS_SENT is sent either
                // way.
                if (DriverAccount.isLoggedIn()) {
                    DriverAccount.signOut(notify = false, force = true)
                    try {
                        val context = PultApp.getAppContext()
                        if (context != null) {
                            val intent = Intent(context, EnterActivity::class.java)
                                .putExtra(EnterActivity.getConfirmPolicyExtra(), true)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            context.startActivity(intent)
                        }
                    } catch (ignored: Exception) {
                    }
                }
                TransactionCallbacks.dispatchResponse(type, SmsStatusResult(SmsStatusResult.SmsStatusType.SMS_SENT, receivedValue, status))
                return true
            }
            189 -> {
                // Status 189 also signs out a logged-in driver silently, but opens no screen
                // before sending SMS_SEND_WAIT.
                if (DriverAccount.isLoggedIn()) {
                    DriverAccount.signOut(notify = false, force = true)
                }
                TransactionCallbacks.dispatchResponse(type, SmsStatusResult(SmsStatusResult.SmsStatusType.SMS_SEND_WAIT, receivedValue, status))
                return true
            }
            190 -> {
                TransactionCallbacks.dispatchResponse(type, SmsStatusResult(SmsStatusResult.SmsStatusType.CONFIRM_OK, receivedValue, status))
                return true
            }
            191 -> {
                TransactionCallbacks.dispatchResponse(type, SmsStatusResult(SmsStatusResult.SmsStatusType.INCORRECT_CODE, receivedValue, status))
                return true
            }
            192 -> {
                // NEED_UPDATE_ORDER is sent before DriverState is refreshed.
                val orderResponse = OrderResponse(OrderResponse.OrderResult.NEED_UPDATE_ORDER, receivedValue, status)
                TransactionCallbacks.dispatchResponse(type, orderResponse)
                DriverState.refresh()
                return true
            }
            193 -> {
                // Status 193 only starts an orders-pool load from the base service, with no event.
                OrdersPoolLoader.load(OrdersPoolLoader.LoadSource.BaseService, true)
                return true
            }
            194 -> {
                val ofertaId = receivedValue.optString("id_oferta")
                val urlOferta = receivedValue.optString("oferta")
                val ofetaEvent = OfertaResponse(ofertaId, urlOferta, status)

                // The offer is marked as existing and needing acceptance, and its URL is stored.
                // Status 195 clears the acceptance flag, and saveSettings recalculates
                // TEMP_OFERTA_EXISTS from "d_oferta". The same event goes to the endpoint and to
                // SERVICE_PROCESSING.
                SettingsStore.putBoolean("TEMP_OFERTA_EXISTS", true)
                SettingsStore.putBoolean("TEMP_OFERTA_NEED_ACCEPT", true)
                SettingsStore.putString("TEMP_OFERTA_URL", urlOferta)

                TransactionCallbacks.dispatchResponse(type, ofetaEvent)
                TransactionCallbacks.dispatchResponse(ApiEndpoint.SERVICE_PROCESSING, ofetaEvent)
                return true
            }
            195 -> {
                SettingsStore.putBoolean("TEMP_OFERTA_NEED_ACCEPT", false)
                TransactionCallbacks.dispatchResponse(type, StatusHolder(status))
                return true
            }
            196 -> {
                val bBefore = receivedValue.optString("b_before")
                var bNote = receivedValue.optString("b_note")
                val context = PultApp.getAppContext()
                // The block note is formatted from the string resource with "b_before" and
                // "b_note". It replaces the raw note only when the context exists and the result
                // is not empty.
                val noteFromResources = context?.getString(R.string.driver_block_message, bBefore, bNote)
                if (!noteFromResources.isNullOrEmpty()) {
                    bNote = noteFromResources
                }
                // The driver status becomes BLOCKED, and the note is stored as that status's
                // display name before the block event is sent.
                WorkStatusManager.status = DriverStatus.BLOCKED
                bNote?.let {
                    WorkStatusManager.statusNames.put(DriverStatus.BLOCKED, it)
                }
                val error = ApiErrors.withCustomMessage(ApiErrors.errorStatus196(), msg)
                TransactionCallbacks.dispatchResponse(type, DriverBlockEvent(bNote, error, status))
                return true
            }
            197 -> {
                return true
            }
            198 -> {
                val ofertaId = receivedValue.optString("id_oferta")
                val urlOferta = receivedValue.optString("oferta")
                val ofetaEvent = OfertaResponse(ofertaId, urlOferta, status)
                TransactionCallbacks.dispatchResponse(type, ofetaEvent)
                return true
            }
            199 -> {
                return true
            }
            200 -> {
                val autoRead = receivedValue.optInt("c_auto_read")
                TransactionCallbacks.dispatchResponse(type, AutoReadEvent(autoRead, status))
                return true
            }
            201 -> {
                // Every parsed display flag is copied into SettingsStore, some through set and
                // some through setFlag, before the parsed object is sent.
                val settingResult = ResponseParser.parseDisplaySettings(receivedValue)

                val set = SettingsStore
                set.clientCostLabelsAllowShow().set(settingResult.clientCostLabelsAllowShow())
                set.calcPriceShowFromBid().set(settingResult.calcPriceShowFromBid())
                set.costUnknown().set(settingResult.costUnknown())
                set.showRecommendPriceOrder().set(settingResult.showRecommendPriceOrder())
                set.showRecommendPrice().setFlag(settingResult.showRecommendPrice())
                set.showAreaRecommendPriceOrder().set(settingResult.showAreaRecommendPriceOrder())
                set.circleOrderListAllowShow().set(settingResult.circleOrderListAllowShow())
                set.circleOrderListAllow().setFlag(settingResult.circleOrderListAllow())

                set.auctionMarkAllowEdit().set(settingResult.auctionMarkAllowEdit())
                set.auctionMarkAllowEditFromPreset().set(settingResult.auctionMarkAllowEditFromPreset())
                set.auctionMarkAllowShow().setFlag(settingResult.auctionMarkAllowShow())
                set.auctionMarkShowRecommend().set(settingResult.auctionMarkShowRecommend())
                set.poolMarkAllowEditFromPreset().set(settingResult.poolMarkAllowEditFromPreset())
                set.poolMarkShowRecommend().setFlag(settingResult.poolMarkShowRecommend())
                set.poolMarkCompanyAllowEdit().set(settingResult.poolMarkCompanyAllowEdit())
                set.poolMarkBudgetAllowEdit().set(settingResult.poolMarkBudgetAllowEdit())
                set.budgetMarkShowRecommend().setFlag(settingResult.budgetMarkShowRecommend())

                TransactionCallbacks.dispatchResponse(type, settingResult)
                return true
            }
            202 -> {
                TransactionCallbacks.dispatchResponse(type, ShiftBoughtResponse(status))
                return true
            }
            203 -> {
                TransactionCallbacks.dispatchResponse(type, ErrorResponse(ApiErrors.errorStatus203(), status))
                return true
            }
            204 -> {
                var value = 0f
                var ratingStr: String? = null
                val subRating = receivedValue.optJSONObject("d")
                if (subRating != null) {
                    // The rating comes from "d.r" and the name from "d.n", decoded with
                    // StringCodec. Without "d", the value is 0 and the name is empty. If "r" is
                    // missing, org.json optDouble returns NaN, so the value is NaN.
                    value = subRating.optDouble("r").toFloat()
                    ratingStr = subRating.optString("n")
                }
                ratingStr = Codecs.StringCodec.decode(ratingStr ?: "") ?: ""
                TransactionCallbacks.dispatchResponse(type, TextEvent(value, ratingStr, status))
                return true
            }
            205 -> {
                TransactionCallbacks.dispatchResponse(type, ErrorResponse(ApiErrors.errorStatus205(), status))
                return true
            }
            206 -> {
                TransactionCallbacks.dispatchResponse(type, ErrorResponse(ApiErrors.errorStatus206(), status))
                return true
            }
            207, 209 -> {
                // "array" holds [id, link] pairs. Pairs with id -1 or an empty link are skipped,
                // and a later pair with the same id replaces an earlier one. Status 207 and 209
                // send the same map in different result types.
                val idImagesMap: MutableMap<Int, String> = HashMap()
                val pMsg = receivedValue.optJSONArray("array")
                if (pMsg != null) {
                    for (i in 0 until pMsg.length()) {
                        val item = pMsg.optJSONArray(i)
                        if (item != null) {
                            val feature: Int = item.optInt(0, -1)
                            val imgLink = item.optString(1)
                            if (feature != -1 && imgLink.isNotEmpty()) {
                                idImagesMap[feature] = imgLink
                                idImagesMap[feature] = imgLink
                            }
                        }
                    }
                }
                if (status == 207) {
                    TransactionCallbacks.dispatchResponse(type, ValuesResult(idImagesMap, status))
                } else {
                    TransactionCallbacks.dispatchResponse(type, FranchStateResponse(idImagesMap, status))
                }
                return true
            }
            208 -> {
                TransactionCallbacks.dispatchResponse(type, Status208(status))
                return true
            }
            210 -> {
                TransactionCallbacks.dispatchResponse(type, ErrorResponse(ApiErrors.errorStatus210(), status))
                return true
            }
            211 -> {
                TransactionCallbacks.dispatchResponse(type, OrderResponse(OrderResponse.OrderResult.ORDER_HASH_INCORRECT, receivedValue, status))
                return true
            }
            212 -> {
                TransactionCallbacks.dispatchResponse(type, ErrorResponse(ApiErrors.errorStatus212(), status))
                return true
            }
            213 -> {
                val paramsList = ResponseParser.parseOrderStats(receivedValue)
                TransactionCallbacks.dispatchResponse(type, ProcParamsResponse(paramsList, status))
                return true
            }
            214 -> {
                // Status 214 switches tracking off and resets both timestamps to -1 before sending
                // StatusError7. Status 215 sends the same event without touching tracking.
                SettingsStore.trackingEnabled().setFlag(false)
                SettingsStore.trackingStartedAt().set(-1L)
                SettingsStore.trackingStoppedAt().set(-1L)
                TransactionCallbacks.dispatchResponse(type, StatusError7(status))
                return true
            }
            215 -> {
                TransactionCallbacks.dispatchResponse(type, StatusError7(status))
                return true
            }
            216 -> {
                SettingsStore.trackingEnabled().setFlag(true)
                // Status 216 takes the start from server time. "mv" is in minutes, with 10 as the
                // default, so it gives 600000 ms; mv 3 gives 180000 ms.
                SettingsStore.trackingStartedAt().set(ServerTime.now())
                SettingsStore.trackingDuration().set(receivedValue.optInt("mv", 10).toLong() * MINUTE_IN_MILLIS) // Чтобы парсилось в мс
                TransactionCallbacks.dispatchResponse(ApiEndpoint.SERVICE_PROCESSING, TrackingStartedResponse(status))
                return true
            }
            217 -> {
                val currentOrderId = receivedValue.optLong("id")
                TransactionCallbacks.dispatchResponse(type, CancelEvent(currentOrderId, status))
                return true
            }
            218 -> {
                val queueItems = ResponseParser.parseQueueItems(receivedValue)
                TransactionCallbacks.dispatchResponse(type, QuestionListResponse(queueItems, status))
                return true
            }
            219 -> {
                // The partner survey is asked for: offered now, and by the service again after a
                // "later" while the offer lasts ("mv" minutes, kept in ms as checkRatePrompt counts).
                SettingsStore.rateFranchRequired().set(true)
                SettingsStore.rateFranchReceiveTimestamp().set(ServerTime.getServerTimeMillis())
                // Example: mv 5 stores 300000. A missing "mv" stores 0.
                SettingsStore.rateFranchPostponeMinutes().set(receivedValue.optLong("mv") * MINUTE_IN_MILLIS)
                TransactionCallbacks.dispatchResponse(ApiEndpoint.SERVICE_PROCESSING, RateFranchOfferResponse(status))
                TransactionCallbacks.dispatchResponse(type, Status219(status))
                return true
            }
            220 -> {
                TransactionCallbacks.dispatchResponse(type, ErrorResponse(ApiErrors.errorStatus220(), status))
                return true
            }
            221 -> {
                val error = ApiErrors.withCustomMessage(ApiErrors.commonError(), msg)
                TransactionCallbacks.dispatchResponse(type, ErrorResponse(error, status))
                return true
            }
            222 -> {
                TransactionCallbacks.dispatchResponse(type, StatusError(status))
                return true
            }
            223 -> {
                val error = ApiErrors.withCustomMessage(ApiErrors.errorStatus223(), msg)
                TransactionCallbacks.dispatchResponse(type, ErrorResponse(error, status))
                return true
            }
            224 -> {
                TransactionCallbacks.dispatchResponse(type, Status224(status))
                return true
            }
            else -> return false
        }
    }

    /**
     * Thin wrapper over dispatchError. Callers that pass no kind report ErrorKind.DEFAULT.
     */
    fun notifyError(type: ApiEndpoint, errorCode: ErrorKind = ErrorKind.DEFAULT) {
        TransactionCallbacks.dispatchError(type, errorCode)
    }

    fun process(
        responseSource: ResponseSource,
        type: ApiEndpoint,
        response: JSONObject
    ) {
        // All reply handling is queued on BackgroundExecutor. A reply is cached only when all
        // three hold: it did not come from the cache, a rule exists for the endpoint and the rule
        // accepts it. The !! relies on hasRule having just returned true.
        BackgroundExecutor.execute {
            if (responseSource != ResponseSource.CACHE && ApiCacheRules.hasRule(type) &&
                ApiCacheRules.checkResponse(type, response)) {
                AppDatabase.CacheDao.putCache(value = response, cacheInfo = ApiCacheRules.getRule(type)!!)
            }
            try {
                val rtrCode = response.optInt("rtr", -1)
                // The pending request is removed by its "rtr" code (-1 when missing) before any
                // handling, whatever the outcome.
                RequestsPool.removeRequest(rtrCode, type)

                val status = response.optInt("sts")
                val av = response.optInt("av", -1)
                val sdc = response.optInt("sdc", -1)

                val jStr = response.toString()
                val skipLog = type.skipWriteLog()
                if (!skipLog) {
                    // The logged JSON is cut to 3000 characters, and endpoints marked skipWriteLog
                    // log only a placeholder.
                    logDebug("Sender", "${responseSource.name} Response ${type.name} ${jStr.substring(0, Math.min(jStr.length, 3000))}")
                } else {
                    logDebug("Sender", "${responseSource.name} Response ${type.name} [skip_write_log]")
                }
                // "av" equal to 1 pauses requests for 30 and reports CANNOT_BE_PROCESSED without
                // running any handler.
                if (av == 1) {
                    ServerTime.setRequestPause(30)
                    notifyError(type, ErrorKind.CANNOT_BE_PROCESSED)
                } else {
                    if (type == ApiEndpoint.SEND_COORDINATES) {
                        if (status == 1) {
                            // For coordinate sends with status 1, the reply is stored only when
                            // "sdc" is present and differs from the cached version. Example: sdc 7
                            // with cached 5 stores it, and sdc 7 with cached 7 keeps the old copy.
                            // The pending flag is set either way.
                            if (sdc != -1 && sdc != SdcCache.getVersion()) SdcCache.store(response, sdc)
                            SdcCache.setPending(true)
                        } else {
                            SdcCache.setPending(false)
                        }
                    }
                    handleResponse(type, response)
                }
            } catch (e: Exception) {
                logDebug(TAG, "error $e")
                e.printStackTrace()
                notifyError(type)
            }
        }
    }

    /**
     * Stores the settings carried by ENTER and GET_SETTINGS replies. The wcity check can sign out
     * the driver and return early, in which case the counters, servers, experience, rules and the
     * final settings-updated event are skipped.
     */
    fun saveSettings(settingCtsCurr: JSONObject) {
        logDebug(TAG, "save_settings $settingCtsCurr")

        val offersNumString = settingCtsCurr.optString("d_oferta")
        // "d_oferta" is "offer:current". Example: "12:12" marks an offer as existing; "12:13" does
        // not. An offer id of "0" also removes the stored offer URL.
        val offersNum = offersNumString.split(":")
        val offerId: String?
        var curOfertyId: String? = null
        if (offersNum.isNotEmpty()) {
            offerId = offersNum.firstOrNull()
        } else {
            offerId = null
        }
        if (offersNum.size > 1) {
            curOfertyId = offersNum[1]
        }

        if (offerId == "0") {
            SettingsStore.remove("TEMP_OFERTA_URL")
        }
        SettingsStore.putBoolean("TEMP_OFERTA_EXISTS", offerId == curOfertyId)

        SettingsStore.putLong("SAVE_SETTINGS_TIMESTAMP", System.currentTimeMillis())
        SettingsStore.putInt("DRIVER_TYPE", settingCtsCurr.optInt("drtp", 1))
        SettingsStore.putString("DRIVER_ID", settingCtsCurr.optString("id_dr"))
        SettingsStore.putString("DRIVER_CITY", settingCtsCurr.optString("dr_city"))
        SettingsStore.putBoolean("SETTINGS_ALLOW_SHOW_DECREASE_COEFFICIENT", settingCtsCurr.optInt("show_icon_on_reduced_price") == 1)

        // Date formatting is reset right after the driver and city values are stored, before the
        // server date is parsed below.
        DateFormatter.reset()

        // The app type is stored before the check. A logged-in driver whose "wcity" AppVariant
        // does not allow is signed out, and nothing after this point runs.
        val wcity = settingCtsCurr.optString("wcity", AppType.UNKNOWN.name)
        SettingsStore.putString("APP_TYPE", wcity)

        if (DriverAccount.isLoggedIn() && AppVariant.isWCityAllowed(wcity).not()) {
            DriverAccount.signOut()
            return
        }

        WorkStatusManager.OrdersCounter.updateNotPassedInterviews(settingCtsCurr.optInt("cnt_ques", 0))
        GeozoneMode.setModeFromCode(settingCtsCurr.optInt("zm", 0))

        SettingsStore.putInt("VERSION_APP_DEBUG", settingCtsCurr.optInt("deb_v", -1))

        // Only the presence of "deb_v" counts, not its value. When it is present, developer
        // features become available and LocationAppFilter is enabled.
        val l = settingCtsCurr.has("deb_v")
        SettingsStore.putBoolean("DRIVER_DEV_AVAILABLE", l)
        if (l) {
            val context = PultApp.getAppContext()
            if (context != null) {
                LocationAppFilter.setEnabled(context, true)
            }
        }

        val cts = settingCtsCurr.optString("cts", "")
        SettingsStore.putString("SERVER_DATE", cts)

        // "cts" is parsed in the server time zone to sync ServerTime. Parse failures are ignored,
        // and the raw text is still stored above.
        if (cts.isNotEmpty()) {
            try {
                ServerTime.syncWithServer(DateFormats.dateTimeSeconds.parseWithZone(cts, ServerTime.timeZone))
            } catch (ignored: Exception) {
            }
        }

        val idApp = settingCtsCurr.optInt("id_dr", -1)
        val serversNumber = settingCtsCurr.optInt("_sr", -1)
        if (idApp != -1 && serversNumber != -1) {
            // Example: id_dr 1234 with _sr 4 stores 1234 % 4 = 2. Nothing is stored when either
            // key is missing.
            val serverNumber = idApp % serversNumber
            SettingsStore.putInt("SERVER_NUM", serverNumber)
        }

        val context = PultApp.getAppContext()
        if (context != null) {
            // "dsw" is a ";"-separated server list. Trailing empty parts are dropped and inner
            // ones skipped, so "a;;b;" adds a and b. Nothing is added without a context.
            val servers = Regex(";").split(settingCtsCurr.optString("dsw", ""), 0)
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()
            for (server in servers) {
                if (server.isNotEmpty()) {
                    ServerRotator.addServer(context, server)
                }
            }
        }

        val exp = settingCtsCurr.optJSONObject("exp")
        // Missing experience data gives level -1 and zeros for the other three values.
        WorkStatusManager.DriverExperience.update(
            exp?.optInt("l", -1) ?: -1,
            exp?.optInt("e", 0) ?: 0,
            exp?.optInt("pr", 0) ?: 0,
            exp?.optDouble("p", 0.0) ?: 0.0)

        val cvJSONObject = settingCtsCurr.optJSONObject("cv")
        if (cvJSONObject != null) {
            val cvInt = cvJSONObject.optInt("v")
            // Rule dialogs are enabled only when the "cv" version changes, so a repeated version
            // does not enable them again. Only "ils" and "auc" entries are acted on.
            if (SettingsStore.rulesVersion().valueOr(0) != cvInt) {
                SettingsStore.rulesVersion().set(cvInt)

                val cvJSONArray = cvJSONObject.optJSONArray("d")
                if (cvJSONArray != null) {
                    for (i in 0 until cvJSONArray.length()) {
                        val item = cvJSONArray.optString(i)
                        if (item == "ils") {
                            IlsSettings.enableDialog(IlsSettings.IlsKey.ILS_ORDERS)
                        } else if (item == "auc") {
                            IlsSettings.enableDialog(IlsSettings.IlsKey.AUCTION_ORDERS)
                        }
                    }
                }
            }
        }

        // Listeners of SERVICE_ON_SETTINGS_UPDATED run only after every setting above is stored.
        TransactionCallbacks.dispatchResponse(ApiEndpoint.SERVICE_ON_SETTINGS_UPDATED, StatusBase(1))
    }

    @Throws(IOException::class, DataFormatException::class, JSONException::class)
    fun applyServerFlags(serverInfoResponse: JSONObject) {
        val jval_v = serverInfoResponse.optInt("aa", -1)
        // Only "aa" equal to 18 enables the auction state. Any other or missing value disables it.
        WorkStatusManager.AuctionState.setEnabled(jval_v == 18)

        if (serverInfoResponse.has("sa")) {
            val sa = serverInfoResponse.optInt("sa", DriverStatus.DEFAULT.statusId())
            // A driver status equal to DEFAULT is ignored, so the server can only set a concrete
            // status here.
            if (sa != DriverStatus.DEFAULT.statusId()) {
                WorkStatusManager.status = DriverStatus.fromStatusId(sa)
            }
        }

        if (serverInfoResponse.has("tcp")) {
            ServerTime.setTcpEnabled(serverInfoResponse.optInt("tcp") == 1)
        }

        val autoType = DriverAccount.autoType()
        val newAutoType = serverInfoResponse.optInt("tac", -1)
        // The auto type is written and AppSettings refreshed only on a change. A missing "tac"
        // writes -1 when the current value differs.
        if (autoType != newAutoType) {
            SettingsStore.putInt("DRIVER_AUTO_TYPE", newAutoType)
            AppSettings.refresh()
        }

        if (serverInfoResponse.has("F")) {
            // "F" is scaled by 10, non-positive values become 5, and anything above 600 falls back
            // to 30. Examples: 3 gives 30, 0 gives 5, and 70 gives 700, which becomes 30. Without
            // "F" the interval is unchanged.
            var F = serverInfoResponse.optInt("F", 3)
            if (F <= 0) {
                F = 5
            } else {
                F *= 10
            }
            if (F > 600) {
                F = 30
            }
            DriverState.setUpdateInterval(F)
        }

        // The executing order id is overwritten on every call, so a reply without "act_ord" clears
        // it to -1.
        ExecutingOrders.executingOrderId = serverInfoResponse.optLong("act_ord", -1L)

        val ils = serverInfoResponse.optInt("ils", 0)
        val orders_pool = serverInfoResponse.optInt("pool", 0)
        val preliminary_orders = serverInfoResponse.optInt("book", 0)
        val actual_orders = serverInfoResponse.optInt("act_ords", 0)
        val auction_orders = serverInfoResponse.optInt("c_au", 0)

        // All five counters are replaced together, and missing keys count as 0.
        WorkStatusManager.OrdersCounter.updateOrders(ils, orders_pool, preliminary_orders, actual_orders, auction_orders)

        // The three hashes are overwritten every call, with empty strings when keys are missing.
        WorkStatusManager.HashState.ilsHash = serverInfoResponse.optString("ilsc")
        WorkStatusManager.HashState.ilsFromLogistHash = serverInfoResponse.optString("ilscm")
        WorkStatusManager.HashState.auctionHash = serverInfoResponse.optString("au_hash")
        // "pv": 1 while the server asks for the auto inspection (photo validator).
        WorkStatusManager.HashState.autoInspection = serverInfoResponse.optInt("pv") == 1

        // "sos_en" equal to 1 only enables the toggle; it is disabled by status 90 in
        // handleStatusCode.
        if (serverInfoResponse.optInt("sos_en") == 1) {
            FeatureToggle.state = FeatureToggle.ToggleState.ENABLED
        }

        // The queue is set only when "apq" parses to at least one entry; a missing key or an empty
        // result deactivates it.
        if (serverInfoResponse.has("apq")) {
            val itemQueueWS = ResponseParser.parseRouteBundle(serverInfoResponse)
            if (itemQueueWS.entries.isNotEmpty()) {
                WorkStatusManager.QueueState.setQueue(itemQueueWS)
            } else {
                WorkStatusManager.QueueState.deactivate()
            }
        } else {
            WorkStatusManager.QueueState.deactivate()
        }

        // The status state is set from "apz_sts" when present and deactivated otherwise.
        if (serverInfoResponse.has("apz_sts")) {
            WorkStatusManager.StatusState.setStatus(serverInfoResponse.optInt("apz_sts"))
        } else {
            WorkStatusManager.StatusState.deactivate()
        }

        var crTcp = -1
        var crHttp = -1
        if (serverInfoResponse.has("srate")) {
            val arrUnitsTcp = serverInfoResponse.getJSONArray("srate")
            // The driver's league group and place; fewer than two values leaves both at -1.
            if (arrUnitsTcp.length() >= 2) {
                crTcp = arrUnitsTcp.getInt(0)
                crHttp = arrUnitsTcp.getInt(1)
            }
        }
        // This is called every time, so a reply without a usable "srate" resets the group and
        // place to -1.
        WorkStatusManager.GroupPlaceState.setGroupPlace(crTcp, crHttp)

        // The geozone mode changes only when "zm" is present, unlike saveSettings, which applies 0
        // for a missing key.
        if (serverInfoResponse.has("zm")) {
            GeozoneMode.setModeFromCode(serverInfoResponse.optInt("zm", 0))
        }

        val permissionMask = serverInfoResponse.optLong("do", 0L)
        // Each auto mode needs both the local allowance and its bit in the "do" mask: bit 5 for
        // auto orders and bit 6 for the auto button. A missing mask disables both.
        val isAutoOrders = AppSettings.autoOrdersAllowed().value() && BitUtils.isBitSet(permissionMask, 5)
        val isAutoBtn = AppSettings.autoButtonAllowed().value() && BitUtils.isBitSet(permissionMask, 6)
        WorkStatusManager.AutoModes.setAllowed(isAutoOrders, isAutoBtn)

        val autoButton = serverInfoResponse.optInt("ap_open", 0) == 1
        // The server can only open the open orders pool (kept as autoPanelOpen). A value of 0 never closes
        // it, and the event (Status2, shown as PoolActivatedResponse) fires only on an actual change.
        if (autoButton && AppSettings.autoPanelOpen().value() != autoButton) {
            AppSettings.autoPanelOpen().setFlag(autoButton)
            TransactionCallbacks.dispatchResponse(ApiEndpoint.SERVICE_PROCESSING, Status2(0))
        }
    }

}
