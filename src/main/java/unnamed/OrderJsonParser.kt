/*
 * Turns server JSON into app models: parseMessageItem classifies one incoming message object,
 * stores it where its type requires and returns the type with an optional holder, while
 * parseOrderList maps an orders array into OrderModel instances. Message text is first offered to
 * CommandProcessor, and anything it does not consume goes through parseJsonOrText, so plain text
 * ends up under a text key and follows the same path as JSON. Options, given either as an OPT[...]
 * prefix or an a_opt field, can end parsing early with an order change notice. Support, chat,
 * order and other message types then take separate branches, and within this object only the
 * support and fallback branches write to AppDatabase.
 */
package unnamed

import android.content.Context
import org.json.JSONObject
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.application.PultApp
import java.util.Calendar

/**
 * Парсер JSON ответов сервера в модели сообщений и заказов.
 */
@Suppress("DEPRECATION")
@Deprecated("Need to make changes in API")
object OrderJsonParser {

    /**
     * Пытается распарсить строку как JSON, при неудаче оборачивает в объект поля text.
     */
    @JvmStatic
    fun parseJsonOrText(data: String): JSONObject {
        // Any exception from the org.json constructor, such as input that is not a JSON object, is
        // caught; for example the plain string hello comes back as {"text":"hello"}, which
        // parseMessageItem then reads through its text key.
        return try {
            JSONObject(data)
        } catch (e: Exception) {
            e.printStackTrace()
            JSONObject().apply { put("text", data) }
        }
    }

    fun parseMessageItem(
        messageObject: JSONObject,
        receivedId: String?
    ): Pair<MessageType2, TimestampHolder?> {

        // getString throws JSONException when A_IN is absent, so a message object without it fails
        // the whole call.
        val message = messageObject.getString("A_IN") // сообщение
        val processor = CommandProcessor
        // A message consumed by CommandProcessor is reported as a command, and nothing else is
        // parsed or stored.
        if (processor.processText(message)) {
            return Pair(MessageType2.CMD_MESSAGE, null)
        }
        var result = parseJsonOrText(message)
        // The prefix check also requires a closing bracket; since OPT[ itself contains none, the
        // indexOf below always finds one after the prefix.
        val isOptionsInTheTextBeginning = message.startsWith("OPT[") && message.contains("]")
        if (isOptionsInTheTextBeginning || result.has("a_opt")) { // Проверка опций сообщения
            // Trailing empty pieces are dropped after splitting on commas, so r:1, yields just
            // r:1.
            val options = (if (isOptionsInTheTextBeginning) {
                    // Example: OPT[r:1,x]{"o":5} gives optionsText r:1,x]{"o":5}, bracketIndex 5
                    // and options r:1,x, and the JSON after the bracket replaces result.
                    val optionsText = message.substring(4)
                    val bracketIndex = optionsText.indexOf("]")
                    val optionsStr = optionsText.substring(0, bracketIndex)
                    // Остаток после опций разбирается как новое содержимое сообщения
                    result = parseJsonOrText(optionsText.substring(bracketIndex + 1))
                    optionsStr
                } else {
                    result.optString("a_opt")
                }).split(",".toRegex())
                .dropLastWhile { it.isEmpty() }.toTypedArray()
            for (opt in options) {
                if (opt.contains("r:")) {
                    val replyInt = opt.substring(2).toInt()
                    // Only r:1 ends parsing here: the order timestamp comes from o, or -1 when
                    // missing, and et equal to 1 selects the paid waiting variant; other r values
                    // and options fall through to normal handling.
                    if (replyInt == 1) { // Наш заказ поменяли.
                        val orderMessage = TimestampHolder()
                        orderMessage.timestamp = result.optLong("o", -1)
                        return if (result.optInt("et", 0) == 1) { // Добавление платного ожидания.
                            Pair(MessageType2.ORDER_HAS_CHANGED_PAID_WAITING, orderMessage)
                        } else {
                            Pair(MessageType2.ORDER_HAS_CHANGED, orderMessage)
                        }
                    }
                }
            }
        }

        // Text is read from text, then txt, then empty, which covers both JSON bodies and plain
        // strings wrapped by parseJsonOrText.
        val text = result.optString("text", result.optString("txt", ""))
        val note = result.optString("note", "")
        // A missing tp is treated as SIMPLE.
        val messageType2 = MessageType2.findByType(result.optInt("tp", MessageType2.SIMPLE.type))
        val dateString = messageObject.optString("DAT", "")
        // DAT is parsed with the server time zone offset; when parsing yields null, the current
        // device time is used.
        val timesCalendar = DateFormats.getDateTimeFull()
            .parseCalendarWithOffset(dateString, ServerTime.getTimeZoneOffsetMinutes())
            ?: Calendar.getInstance()
        // Without an application context the formatted messages are built by joining text and note
        // with a blank line instead of from string resources.
        val context: Context? = PultApp.getAppContext()
        // After formatting, the server marker ;[NEWLINE] becomes a real line break, so
        // a;[NEWLINE]b turns into two lines.
        val fullMessage = when {
            messageType2 == MessageType2.REMOVED_FROM_LINE ->
                context?.getString(R.string.orderRemovedFromLineFormat, text, note) ?: "$text\n\n$note"
            messageType2 == MessageType2.ORDER_CANCELED ->
                when {
                    // A cancellation without a note shows only the text, while REMOVED_FROM_LINE
                    // always includes the note, even an empty one.
                    note.isEmpty() -> text
                    context != null -> context.getString(R.string.orderCancelledFormat, text, note)
                    else -> "$text\n\n$note"
                }
            else -> text
        }.replace(";[NEWLINE]", "\n")
        return when (messageType2) {
            // The support copy is stored with the local creation time, while the returned Message
            // carries the server time.
            MessageType2.REQUEST_MONEY, MessageType2.FEEDBACK -> {
                val date = Calendar.getInstance()
                val messageModel = MessageModel(
                    0,
                    fullMessage,
                    date,
                    MessageModel.MessageStatus.SENT,
                    messageType2,
                    false,
                    false
                )
                // The row id returned by the support message store becomes the id of the returned
                // Message.
                val mId = AppDatabase.SupportMessageDao.saveSupportMessage(messageModel)
                Pair(
                    messageType2, Message(
                        mId,
                        messageType2,
                        null,
                        fullMessage,
                        timesCalendar,
                        false,
                        null,
                        null,
                        null,
                        0.0,
                        0.0
                    )
                )
            }
            MessageType2.CHAT_CLIENT_MESSAGE, MessageType2.CHAT_LOGIST_MESSAGE -> {
                // optLong and optInt return 0 when i or t is missing.
                val idFromServer = result.optLong("i")
                val type = MessageType.fromCode(result.optInt("t"))
                val role = if (messageType2 == MessageType2.CHAT_CLIENT_MESSAGE) ChatService.SenderRole.CLIENT else ChatService.SenderRole.LOGIST
                val holder: TimestampHolder = ChatEntry(idFromServer, text, type, role)
                // Only client messages get a timestamp, taken from io; logist entries keep
                // whatever ChatEntry sets.
                if (messageType2 == MessageType2.CHAT_CLIENT_MESSAGE) {
                    holder.timestamp = result.optLong("io")
                }
                Pair(messageType2, holder)
            }
            // Order related types are returned without a holder and are not stored here.
            MessageType2.ORDER, MessageType2.ORDER_HAS_CHANGED, MessageType2.ORDER_HAS_CHANGED_PAID_WAITING -> Pair(messageType2, null)
            else -> {
                // receivedId keeps the fallback branch from saving twice: a message already
                // recorded under that id yields the type with a null holder and nothing is
                // written.
                return if (!AppDatabase.MessageDao.hasReceivedMessage(receivedId)) {
                    // Unlike the other fields, DIST is required, and getString throws
                    // JSONException when it is absent; missing coordinates become NaN and missing
                    // images empty strings.
                    val distance = messageObject.getString("DIST")
                    val x = result.optDouble("x_in")
                    val y = result.optDouble("y_in")
                    val image1 = result.optString("img1")
                    val image2 = result.optString("img2")
                    // The stored row and the returned Message carry the same values, and the saved
                    // id links them.
                    val id = AppDatabase.MessageDao.saveMessage(
                        messageType2.type,
                        null,
                        fullMessage,
                        timesCalendar.timeInMillis,
                        false,
                        image1,
                        image2,
                        distance,
                        x,
                        y,
                        receivedId
                    )
                    Pair(messageType2, Message(
                        id,
                        messageType2,
                        null,
                        fullMessage,
                        timesCalendar,
                        false,
                        image1,
                        image2,
                        distance,
                        x,
                        y
                    ))
                } else {
                    Pair(messageType2, null)
                }
            }
        }
    }

    /**
     * Returns an empty list when the response has no orders key.
     */
    fun parseOrderList(response: JSONObject): ArrayList<OrderModel> {
        val result: ArrayList<OrderModel> = ArrayList()
        if (response.has("orders")) {
            val orders = response.getJSONArray("orders")
            for (i in 0 until orders.length()) {
                val order = orders.getJSONObject(i)
                val points: ArrayList<AddressPoint> = ArrayList()
                val from = order.optString("A_IN")
                val fromCity = order.optString("a_in_city")
                // The pickup point is always added, built from A_IN, a_in_city and X, Y; missing
                // coordinates become NaN.
                var formatted = AddressFormatter.format(from, fromCity)
                var street = formatted.first
                var destination = formatted.second
                var point = GeoPoint(order.optDouble("X"), order.optDouble("Y"))
                points.add(AddressPoint(street, destination, "", point))
                val to = order.optString("A_OUT_1")
                // A destination is added only when A_OUT_1 is non-empty, so points holds one or
                // two entries.
                if (to.isNotEmpty()) {
                    val toCity = order.optString("a_out_city")
                    formatted = AddressFormatter.format(order.optString("A_OUT_1"), toCity)
                    street = formatted.first
                    destination = formatted.second
                    point = GeoPoint(order.optDouble("x_out"), order.optDouble("y_out"))
                    points.add(AddressPoint(street, destination, "", point))
                }
                val tariffString = order.optLong("t_work", 0)
                // The tariff is resolved from t_work together with the number of points, one or
                // two.
                val tariff = TariffType.resolve(tariffString, points.size)
                val id = order.optLong("ID")
                // Every listed order is marked as executing regardless of its JSON.
                val type = OrderType.EXECUTING
                val executionType = TaskState.EXECUTING
                val date = order.optString("DAT")
                // Unlike message dates, no server offset is passed here; when parsing yields null
                // the current time is used.
                val time = DateFormats.getDateTimeSeconds().parseCalendarWithOffset(date) ?: Calendar.getInstance()
                val minutesBefore = order.optInt("up_v")
                val carId = order.optInt("ct")
                val driverNumber = order.optInt("t_a")
                val options = OptionIdsCodec.decodeOptionIds(order.optString("o"))
                // A missing t_m or t_m_b falls back to the UNKNOWN payment id.
                val paymentType =
                    PaymentMethodHelper.getPaymentById(order.optInt("t_m", PaymentType.UNKNOWN.internalId))
                val billingType =
                    PaymentMethodHelper.getPaymentById(order.optInt("t_m_b", PaymentType.UNKNOWN.internalId))
                // Absent card ids default differently: -1 for c_auto, 0 for c_auto_b.
                val paymentCardId = order.optInt("c_auto", -1)
                val billingCardId = order.optInt("c_auto_b", 0)
                val plusPayment = order.optInt("p_auto", 0)
                val orderSum = order.optLong("wn2")
                val ppSum = order.optInt("pp_sum", 0)
                val ppMin4 = order.optInt("pp_min_4", 0)
                val ppMin = order.optInt("pp_min", 0)
                // hasPPMin4 lets the model tell a missing pp_min_4 from an explicit 0, which
                // ppMin4 alone cannot.
                val hasPPMin4 = order.has("pp_min_4")
                // Fields that this response does not carry are filled with fixed defaults.
                result.add(
                    OrderModel(
                        id, type, executionType, time, minutesBefore, carId, driverNumber, options, paymentType, billingType,
                        paymentCardId, billingCardId, plusPayment, 0, 0, 0.0, -1, -1, -1, -1, -1, "", false, "",
                        0.0, 0.0, 0, 0.0, 0.0f, 0, 0.0, 0L, points, false, false, false, tariffString, 0, orderSum,
                        0.0, 0, 0, 0, false, tariff, null, null, ppSum, ppMin4, ppMin, hasPPMin4, 0L, 0, null,
                        false, 0, 0L, 0L, false, 0, ""
                    )
                )
            }
        }
        return result
    }
}
