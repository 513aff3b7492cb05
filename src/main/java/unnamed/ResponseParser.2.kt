package unnamed

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.util.Calendar
import kotlin.math.roundToLong
import org.json.JSONObject
import ru.seltetia.android.pult.mvp.presenter.BalancePresenter

// Turns the JSON of balance history, balance with orders, orders with cancel reasons and chat
// messages into domain items.
// Members used here that are declared elsewhere in this class:
//   class BalanceDateDescComparator : Comparator<BalanceItem>
//   class BalanceDateDescComparatorB : Comparator<BalanceItem>
//   class BalanceDateDescComparatorC : Comparator<BalanceItem>
//   class CalendarAscComparator : Comparator<CalendarItem>
class ResponseParser() {


    /**
     * Reads the "hst" array and returns an empty list when the key is absent. A row that throws
     * stops the loop, but rows added before it are kept and still sorted.
     */
    fun parseBalanceHistory(json: JSONObject): List<BalanceItem> {
        return run {
            val items = mutableListOf<BalanceItem>()
            if (json.has("hst")) {
                val cashPayReplies = json.getJSONArray("hst")
                try {
                    val len = cashPayReplies.length()
                    for (i in 0 until len) {
                        val row = cashPayReplies.getJSONObject(i)
                        val after = row.optInt("B", 0)
                        val before = row.optInt("B_PREV", 0)
                        // Signed change of balance, e.g. B=500 and B_PREV=700 give -200.
                        val diff = after - before

                        // A positive ID_ORDER makes the row ORDER whatever the sign of diff.
                        // Otherwise a zero change counts as REFILL, not WRITE_OFF.
                        val type = when {
                            row.optInt("ID_ORDER", 0) > 0 -> BalancePresenter.BalanceFilter.ORDER
                            diff >= 0 -> BalancePresenter.BalanceFilter.REFILL
                            else -> BalancePresenter.BalanceFilter.WRITE_OFF
                        }

                        // DAT is read in Clock2.timeZone, but ORDER_DATE below uses
                        // Clock2.deviceTimeZone. A missing or unparseable DAT falls back to
                        // Clock2.calendar.
                        val calendar = AppContext.dateFormatter.parseCalendarWithZone(
                            row.optString("DAT"),
                            Clock2.timeZone
                        ) ?: Clock2.calendar

                        if (type == BalancePresenter.BalanceFilter.ORDER) {
                            val joda_date = AppContext.dateFormatter.parseCalendarWithZone(
                                row.optString("ORDER_DATE"),
                                Clock2.deviceTimeZone
                            ) ?: Clock2.calendar
                            // The house number is appended only when a street is present, so an
                            // empty A_IN stays empty instead of becoming ", house".
                            var address = row.optString("A_IN", "")
                            if (address.isNotEmpty()) {
                                address += ", " + row.optString("A_IN_HOUSE")
                            }

                            val flags = row.optLong("FLAGS", 0)

                            // Разбивка суммы по типам доходов водителя
                            val drWDopAuto = row.optInt("C_AUTO_DR_W_DOP")
                            val drProcAuto = row.optInt("C_AUTO_DR_PROC")

                            val drWDopPortal = row.optInt("C_PORTER_DR_W_DOP")
                            val drProcPortal = row.optInt("C_PORTER_DR_PROC")

                            val drWDopRemont = row.optInt("C_S_R_DR_W_DOP")
                            val drProcRemont = row.optInt("C_S_R_DR_PROC")

                            val drWDopUstanov = row.optInt("C_U_DR_W_DOP")
                            val drProcUstanov = row.optInt("C_U_DR_PROC")

                            val drWDopMont = row.optInt("C_E_DR_W_DOP")
                            val drProcMont = row.optInt("C_E_DR_PROC")

                            val incomeFromRoad = row.optInt("C_TAK_DR_W_DOP")
                            val drProcTahograf = row.optInt("C_TAK_DR_PROC")

                            // Bit 0 of FLAGS marks the row as a recalculation. The full FLAGS
                            // value is still passed on.
                            val recalculation = BitUtils.instance.isBitSet(flags, 0)

                            // проценты умножаем на прибыль заказа и получаем итоговые прибыли от разных услуг
                            val drAutoIncome =
                                (drWDopAuto.toDouble() * (drProcAuto.toDouble() / 100)).roundToLong()

                            // Each income is amount times percent / 100, rounded to a whole
                            // number, e.g. amount 1250 at 15 gives 187.5, stored as 188. Missing
                            // fields read as 0, so the income is 0.
                            val drPortalIncome =
                                (drWDopPortal.toDouble() * (drProcPortal.toDouble() / 100)).roundToLong()

                            val drRemontIncome =
                                (drWDopRemont.toDouble() * (drProcRemont.toDouble() / 100)).roundToLong()

                            val drInstallIncome =
                                (drWDopUstanov.toDouble() * (drProcUstanov.toDouble() / 100)).roundToLong()

                            val drAssemblyIncome =
                                (drWDopMont.toDouble() * (drProcMont.toDouble() / 100)).roundToLong()

                            val drRoadIncome =
                                (incomeFromRoad.toDouble() * (drProcTahograf.toDouble() / 100)).roundToLong()

                            val driverIncomeQuota = row.optInt("SUM_P_AUTO_DR")

                            val sumTotal = row.optInt("C_TOTAL_W_DOP")

                            // -1 marks an absent field, so it stays distinct from a real type 0.
                            val typePayCashFrom = row.optInt("TYPE_MONEY", -1)
                            val typePayCashTo = row.optInt("TYPE_MONEY_B", -1)

                            val priceTowel = row.optInt("SUM_TEA_DR", 0)

                            items.add(BalanceOrderEntry(
                                type,
                                calendar,
                                diff,
                                after,
                                before,
                                recalculation,
                                address,
                                drWDopAuto,
                                drProcAuto,
                                drAutoIncome,
                                drWDopPortal,
                                drProcPortal,
                                drPortalIncome,
                                drWDopRemont,
                                drProcRemont,
                                drRemontIncome,
                                drWDopUstanov,
                                drProcUstanov,
                                drInstallIncome,
                                drWDopMont,
                                drProcMont,
                                drAssemblyIncome,
                                incomeFromRoad,
                                drProcTahograf,
                                drRoadIncome,
                                driverIncomeQuota,
                                sumTotal,
                                flags,
                                typePayCashFrom,
                                typePayCashTo,
                                joda_date,
                                priceTowel
                            ))
                        } else {
                            // Rows that are not orders carry only BAL_NOTE. None of the income
                            // fields are read for them.
                            val n = row.optString("BAL_NOTE")
                            items.add(BalanceEntry(type, calendar, diff, after, before, n))
                        }
                    }
                } catch (ex: Exception) {
                    // The error is only logged, and the caller cannot tell a partial list from a
                    // complete one.
                    ex.printStackTrace()
                }
                if (items.size > 1) {
                    items.sortWith(BalanceDateDescComparator())
                }
            }
            return items
        }

    }


    /**
     * The pair is (orders, history), not the reverse. The first list holds every row. The second
     * holds non-order rows plus one NoteItem per order id. Both lists are empty when "array" is
     * missing, and a non-object element throws out of this method.
     */
    fun parseBalanceAndOrders(json: JSONObject): Pair<List<BalanceItem>, List<BalanceItem>> {
        return run {
            val result_history = mutableListOf<BalanceItem>()
            val result_orders = mutableListOf<BalanceItem>()

            json.optJSONArray("array")?.let {
                val ordersMap = hashMapOf<Int, MutableList<FlagItem>>()

                for (i in 0 until it.length()) {
                    val variable = it.getJSONObject(i)

                    val after = variable.optInt("b", 0)
                    val before = variable.optInt("pb", 0)

                    val diff = after - before

                    val orderId = variable.optInt("id", 0)
                    val type = when {
                        orderId > 0 -> BalancePresenter.BalanceFilter.ORDER
                        diff >= 0 -> BalancePresenter.BalanceFilter.REFILL
                        else -> BalancePresenter.BalanceFilter.WRITE_OFF
                    }

                    // Date and time arrive as separate fields and are joined with a space. If
                    // either is missing, parsing fails and Clock2.calendar is used.
                    val dt: String = variable.optString("dat") + " " + variable.optString("tm")
                    val calendar =
                        AppContext.dateFormatter.parseCalendarWithZone(dt, Clock2.timeZone)
                            ?: Clock2.calendar

                    if (type == BalancePresenter.BalanceFilter.ORDER) {
                        val tm_ord = variable.optInt("tm_ord")
                        // The order time arrives as a separate int. Its hours and minutes are
                        // written onto the parsed order date, and other fields keep what parsing
                        // produced.
                        val tmOrdMin = TimeOfDay(tm_ord)
                        val json_calendar =
                            AppContext.orderDateFormatter.parseCalendarWithZone(
                                variable.optString("dat_ord"),
                                Clock2.deviceTimeZone
                            ) ?: Clock2.calendar

                        json_calendar[Calendar.HOUR_OF_DAY] = tmOrdMin.hours
                        json_calendar[Calendar.MINUTE] = tmOrdMin.minutes

                        var addr = variable.optString("a_in", "")

                        if (addr.isNotEmpty()) addr += ", " + variable.optString("a_in_h")

                        // The same "id" field is read as a Long here but as an Int for the
                        // grouping key.
                        val oid = variable.optLong("id")

                        // Only the value 1 counts as true. A missing field or any other number is
                        // false.
                        val r_ord = variable.optInt("r_ord", 0) == 1

                        val c_a_cl = variable.optInt("c_a_cl")

                        // -1 defaults mark absent fields, unlike c_a_cl, which defaults to 0.
                        val c_a_b_cl = variable.optInt("c_a_b_cl", -1)

                        val t_m = variable.optInt("t_m", -1)
                        val t_m_b = variable.optInt("t_m_b", -1)

                        val dr_min = variable.optInt("dr_min", 0)
                        val oper_pay = variable.optInt("oper_pay", 0)

                        val pls = variable.optInt("pp_sum", 0)

                        val p_auto = variable.optInt("p_auto", 0)
                        val notes = variable.optString("note", "")

                        val at = variable.optInt("tea", 0)
                        val fr_p = variable.optDouble("fr_perc", 0.0)
                        val fr_s = variable.optInt("fr_sum", 0)

                        val e = FlagItem(
                            type,
                            calendar,
                            diff,
                            after,
                            before,
                            oid,
                            r_ord,
                            addr,
                            c_a_cl,
                            c_a_b_cl,
                            t_m,
                            t_m_b,
                            dr_min,
                            oper_pay,
                            pls,
                            p_auto,
                            notes,
                            json_calendar,
                            at,
                            fr_p,
                            fr_s
                        )

                        result_orders.add(e)

                        // Groups order rows by id so each order gets one NoteItem. Each row also
                        // went into result_orders above.
                        if (ordersMap.containsKey(orderId)) {
                            ordersMap[orderId]?.add(e)
                        } else {
                            ordersMap[orderId] = arrayListOf(e)
                        }
                    } else {
                        val n = variable.optString("note")
                        val e = BalanceEntry(type, calendar, diff, after, before, n)
                        result_history.add(e)
                        // Non-order rows appear in both lists.
                        result_orders.add(e)
                    }
                }

                // HashMap order is not defined, so the NoteItems enter result_history in any order
                // and rely on the sort below.
                ordersMap.keys.forEach { key ->
                    ordersMap[key]?.let { list ->
                        if (list.isNotEmpty()) {
                            // After the reverse, last() is the first row seen for this id. For
                            // rows A, B, C in array order, the list becomes C, B, A and the
                            // NoteItem takes A's type, date and address.
                            list.reverse()
                            val latest = list.last()
                            result_history.add(
                                NoteItem(
                                    latest.type,
                                    latest.calendar,
                                    latest.address,
                                    list.toList()
                                )
                            )
                        }
                    }
                }

                // The two lists use different comparators, so changing one does not affect the
                // other.
                if (result_orders.size > 1) {
                    result_orders.sortWith(BalanceDateDescComparatorB())
                }
                if (result_history.size > 1) {
                    result_history.sortWith(BalanceDateDescComparatorC())
                }
            }
            return Pair(result_orders, result_history)
        }

    }


    /**
     * Returns null when "orders" is absent. Also returns null when "orders" or "CReason" is
     * missing or malformed, since result is assigned only after both arrays are read. Partial
     * results are never returned.
     */
    fun parseOrdersWithReasons(jObj: JSONObject): OrdersReply? {
        var result: OrdersReply? = null

        if (jObj.has("orders")) {
            try {
                val joOrders = jObj.getJSONArray("orders")
                // "CReason" is required whenever "orders" is present, even if it would be empty.
                val joCReason = jObj.getJSONArray("CReason")

                val orders = mutableListOf<OrderSummary>()

                for (i in 0 until joOrders.length()) {
                    val joOrder = joOrders.getJSONObject(i)

                    val id = joOrder.optInt("ID")
                    val address = joOrder.optString("A_IN")
                    val quota = joOrder.optInt("DIST")

                    orders.add(OrderSummary(id, address, quota))
                }

                val reasons = mutableListOf<String>()

                for (i in 0 until joCReason.length()) {
                    reasons.add(joCReason.getString(i))
                }
                result = OrdersReply(orders, reasons)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        return result
    }


    /**
     * Converts only LOCATION and TEXT; every other type returns null. The timestamp is the moment
     * of conversion, the sender is always CLIENT and the state SENT.
     */
    fun toChatItem(_in: ChatClientMessage): CalendarItem? {
        return run {
            when (_in.type) {
                MessageType2.LOCATION -> {
                    // Expects "lat,lon", e.g. "55.75,37.62" gives GeoPoint3(55.75, 37.62). Parts
                    // after the second are ignored.
                    val coordinates = _in.data.split(",")
                    coordinates.getOrNull(0)?.toDoubleOrNull()?.let { lat ->
                        coordinates.getOrNull(1)?.toDoubleOrNull()?.let { lon ->
                            ServiceMessage(
                                GeoPoint3(lat, lon),
                                _in.id,
                                Calendar.getInstance(),
                                MessageType2.LOCATION,
                                Sender.CLIENT,
                                DeliveryState.SENT
                            )
                        }
                    } ?: run {
                        // Unparseable coordinates keep the raw data as text, but the type stays
                        // LOCATION here, unlike parseChatMessages, which switches it to TEXT.
                        TextMessage(
                            _in.data,
                            _in.id,
                            Calendar.getInstance(),
                            _in.type,
                            Sender.CLIENT,
                            DeliveryState.SENT
                        )
                    }
                }
                MessageType2.TEXT -> TextMessage(
                    _in.data,
                    _in.id,
                    Calendar.getInstance(),
                    _in.type,
                    Sender.CLIENT,
                    DeliveryState.SENT
                )
                else -> null
            }
        }

    }


    /**
     * Returns an empty list when "d" is missing. The result is sorted with CalendarAscComparator.
     */
    fun parseChatMessages(type: Chat.AttachmentType, response: JSONObject): List<CalendarItem> =
        response.optJSONArray("d")?.let { messagesArray ->
            fun asSender(messageVariable: JSONObject): Sender {
                // In LOGIST chats only "l" equal to 0 means DRIVER, so a missing "l" gives CLIENT.
                if (type == Chat.AttachmentType.LOGIST) {
                    return if (messageVariable.optInt("l", -1) == 0) {
                        Sender.DRIVER
                    } else {
                        Sender.CLIENT
                    }
                } else if (type == Chat.AttachmentType.CLIENT) {
                    // In CLIENT chats the mere presence of "ic", whatever its value, means DRIVER.
                    // Any other chat type always yields DRIVER.
                    return if (messageVariable.has("ic")) Sender.DRIVER else Sender.CLIENT
                }
                return Sender.DRIVER
            }

            // The date key depends on the chat type: "date" for CLIENT, "dt" for LOGIST. Other
            // types, empty values and unparseable values all use the current time.
            fun asCalendar(calendarVariable: JSONObject): Calendar {
                val value: String = run {
                    if (type == Chat.AttachmentType.CLIENT) {
                        calendarVariable.optString("date")
                    } else if (type == Chat.AttachmentType.LOGIST) {
                        calendarVariable.optString("dt")
                    } else {
                        ""
                    }
                }

                if (value.isNotEmpty()) {
                    return AppContext.dateFormatter.parseWithOffset(value) ?: Calendar.getInstance()
                }
                return Calendar.getInstance()
            }


            val list = ArrayList<CalendarItem>()

            for (i in 0 until messagesArray.length()) {
                val event = messagesArray.getJSONObject(i)

                val messageId = event.optLong("i")
                var messageData = event.optString("d")
                val xsender = asSender(event)
                // Any exception while reading the date falls back to now instead of dropping the
                // message.
                val xdateTime = try {
                    asCalendar(event)
                } catch (e: Exception) {
                    Calendar.getInstance()
                }
                // Message kinds: 1 is a base64 image, 2 is "lat,lon", and anything else is
                // URI-encoded text.
                when (event.optInt("t")) {
                    1 -> {
                        // Nothing catches a failure in decoding here, so one bad image ends the
                        // whole parse.
                        val decoded = Codecs.ImageDecryptor.instance.decodeBase64(messageData)
                        val bitmap: Bitmap = BitmapFactory.decodeByteArray(decoded, 0, decoded.size)
                        ImageAttachment(
                            bitmap,
                            null,
                            messageId,
                            xdateTime,
                            MessageType2.IMAGE,
                            xsender,
                            DeliveryState.SENT
                        )
                    }
                    2 -> {
                        val coordinates = messageData.split(",")
                        val parsedCoordinates = Pair(
                            coordinates.getOrNull(0)?.toDoubleOrNull(),
                            coordinates.getOrNull(1)?.toDoubleOrNull()
                        )
                        // Both coordinates must parse. Otherwise the raw string is shown as plain
                        // TEXT without URI decoding.
                        if (null != parsedCoordinates.first && null != parsedCoordinates.second) {
                            ServiceMessage(
                                GeoPoint3(
                                    parsedCoordinates.first!!,
                                    parsedCoordinates.second!!
                                ),
                                messageId,
                                xdateTime,
                                MessageType2.LOCATION,
                                xsender,
                                DeliveryState.SENT
                            )
                        } else {
                            TextMessage(
                                messageData,
                                messageId,
                                xdateTime,
                                MessageType2.TEXT,
                                xsender,
                                DeliveryState.SENT
                            )
                        }
                    }
                    else -> {
                        // Only ordinary text is URI-decoded. If decoding yields null, the raw
                        // string is kept.
                        messageData = Codecs.StringCodec.instance.uriDecode(messageData) ?: messageData
                        TextMessage(
                            messageData,
                            messageId,
                            xdateTime,
                            MessageType2.TEXT,
                            xsender,
                            DeliveryState.SENT
                        )
                    }
                }?.let { list.add(it) }
            }

            if (list.size > 1) {
                list.sortWith(CalendarAscComparator())
            }
            list
        } ?: run { ArrayList() }

}
