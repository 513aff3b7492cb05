package unnamed

import java.text.ParseException
import java.util.Calendar
import java.util.Date
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import ru.seltetia.android.pult.helper.OrderDistanceCache
import unnamed.Order4.DynamicPrice
import unnamed.Order4.DynamicPrice.DynamicPriceType

object ResponseParser {

    /**
     * Builds the order list from one server response. A JSONException stops parsing, but the
     * orders already read are still returned and still grouped when sort is set.
     */
    fun parseOrders(jObj: JSONObject, sort: Boolean): ArrayList<Order4> {
        // Dynamic prices are read first and keyed by order id so each order below can pick up its
        // own. Entries without "d" are skipped, and a repeated id keeps the last entry.
        val percentMap = HashMap<Long, DynamicPrice>()
        val resultArray = ArrayList<Order4>()
        try {
            if (jObj.has("percents")) {
                var jPercents: JSONArray?
                jPercents = jObj.optJSONArray("percents")
                if (jPercents != null) {
                    for (i in 0 until jPercents.length()) {
                        val json = jPercents.getJSONObject(i)
                        // A missing "id" reads as 0, so such entries all share key 0.
                        val orderId = json.optLong("id")
                        val jDyn = json.optJSONObject("d")
                        if (jDyn != null) {
                            val dPrice = DynamicPrice(
                                DynamicPriceType.fromCode(jDyn.optInt("t")),  //Dinamic Price type
                                jDyn.optDouble("pr"),  //Dinamic Procent +
                                jDyn.optInt("fix"),  //Dinamic Price +
                                jDyn.has("fpr"),  //Franch procent present
                                jDyn.optDouble("fpr"),  //Franch procent
                                jDyn.has("ffix"),  //Franch fix present
                                jDyn.optInt("ffix") //Franch fix
                            )
                            percentMap[orderId] = dPrice
                        }
                    }
                }
            }
            if (jObj.has("array")) {
                val jArray = jObj.getJSONArray("array")
                for (i in 0 until jArray.length()) {
                    val json = jArray.getJSONObject(i)
                    var rp = json.optDouble("rp", 0.0)
                    var rph = json.optDouble("rph", 0.0)
                    var rpj = json.optDouble("rpj", 0.0)
                    // rp and rpj count only above 100 and are then divided by 100, e.g. 250 gives
                    // 2.5. Values of 100 or less, or missing, become 0. rph is kept as is only
                    // when above 1.
                    rp = if (rp > 100) rp / 100 else 0.0
                    rph = if (rph > 1) rph else 0.0
                    rpj = if (rpj > 100) rpj / 100 else 0.0
                    val blocks = json.optInt("rfh", 0)
                    val addrArray = ArrayList<Address>()
                    if (json.has("a")) {
                        val addr = json.getJSONArray("a")
                        for (j in 0 until addr.length()) {
                            val a = addr.getJSONArray(j)
                            // Indexes 4 and 5 hold the coordinates, so shorter rows are dropped.
                            // Index 6 is optional and reads as an empty string when absent.
                            if (a.length() >= 6) {
                                val lat = a.optDouble(4)
                                val lng = a.optDouble(5)
                                // A point with zero lat or lng is left out entirely, so addrArray
                                // can be shorter than "a". Its size later feeds TaxoType.of.
                                if (lat != 0.0 && lng != 0.0) {
                                    var sName = a.optString(2)
                                    // "0" is treated as no name, so no city part is added below.
                                    if (sName == "0") sName = ""
                                    val cityCode = a.optString(6)

                                    // ========== Парсинг адреса и города ==========
                                    // 1. Улица (индекс 0) разбирается вместе со строкой города (индекс 6)
                                    val parsedStreetResult = AddressParser.parseStreetAndCity(a.optString(0), cityCode)
                                    val cleanStreet = parsedStreetResult.first

                                    // 2. Дом (индекс 1)
                                    val cleanHouse = a.optString(1)

                                    // 3. Собираем адрес
                                    val addressLineParts = ArrayList<String>()
                                    addressLineParts.add(cleanStreet)

                                    if (cleanHouse.isNotEmpty()) {
                                        addressLineParts.add(cleanHouse)
                                    }

                                    if (sName.isNotEmpty()) {
                                        // A city code that is not a number is passed to formatCity
                                        // as -1.
                                        val cityCodeInt = cityCode.toIntOrNull() ?: -1
                                        val prettyCity = "${AddressParser.formatCity(cityCodeInt)} $sName"
                                        addressLineParts.add(prettyCity)
                                    }

                                    // Empty parts are skipped, e.g. street "A", house "5" and no
                                    // name give "A, 5".
                                    val fullAddress = addressLineParts.joinToString(", ")

                                    addrArray.add(Address(
                                        fullAddress,
                                        parsedStreetResult.second,
                                        a.optString(3),
                                        GeoPoint3(lat, lng)
                                    ))
                                }
                            }
                        }
                    }
                    val orderId = json.optLong("id")
                    val type = OrderCategory.fromCode(json.optInt("tp", -1))
                    var orderTime: Calendar? = null
                    // If the date and time do not parse, orderTime stays null and the order falls
                    // back to the current time below.
                    try {
                        orderTime = AppContext.orderDateParser().parseCalendarWithZone(
                            json.optString("d") + " " + json.optString("t"),
                            Clock2.getDeviceTimeZone()
                        )
                    } catch (e1: ParseException) {
                        e1.printStackTrace()
                    }
                    val oper_refund = json.optInt("c", -1)
                    val complex_bonus = json.optInt("cb", -1)
                    // сумма с бонусом идёт только в расчёт комиссий
                    val priceTotal = if (complex_bonus > 0) oper_refund + complex_bonus else oper_refund
                    val oper_pay = json.optInt("oper_pay", 0)
                    val cpp = json.optInt("cpp")
                    val calcFrom = json.optInt("cp", 0)
                    val calcPercent = json.optInt("c_dr", -1)
                    val franchPart = json.optDouble("pr_dr", 0.0)
                    var serverTime: Date? = null
                    // Any parse failure is ignored and leaves serverTime null, which gives
                    // auto_reject_time = -1.
                    try {
                        serverTime = AppContext.serverDateParser().parseWithOffset(json.optString("server_ctm"))
                    } catch (ignore: Exception) {
                    }
                    val fFix = json.optInt("f_fix")
                    val dFix = json.optInt("d_fix")
                    val frPr = json.optDouble("fr_pr", 0.0)
                    // The rounded fee is computed first because calcCommission takes it as an
                    // input.
                    val roundedFranchise = calcRoundedFee(
                        priceTotal, frPr, calcPercent,
                        calcFrom, cpp, oper_pay, fFix
                    )
                    val committedPrice = calcCommission(
                        priceTotal,
                        franchPart, calcPercent, calcFrom, cpp, oper_pay,
                        roundedFranchise, dFix
                    )
                    val taxo_type = json.optLong("tw", 0)
                    val complex_list_customers = json.optString("clc")
                    // Depends on the number of addresses kept after the zero-coordinate filter.
                    val taxoType = TaxoType.of(taxo_type, addrArray.size)

                    val specTariff: TaxiTariff?
                    if (json.has("spec_tariff")) {
                        val jTariff = json.getJSONObject("spec_tariff")
                        val progressLock = jTariff.optInt("ml", 0)
                        val priceMinimum = jTariff.optDouble("p_minimum", 0.0)
                        val pPricePerKm = jTariff.optDouble("p_km", 0.0)
                        val pPricePerMin = jTariff.optDouble("p_min", 0.0)
                        val pFreeWaitMin = jTariff.optInt("free_wait_min", 0)
                        val pFreeWaitPricePerMin = jTariff.optDouble("p_min_wait", 0.0)
                        val waitingTariff = WaitingTariff(pFreeWaitMin, pFreeWaitPricePerMin)
                        val pKmLimit = jTariff.optDouble("km_min", 0.0)
                        val pMinLimit = jTariff.optDouble("min_min", 0.0)
                        specTariff = TaxiTariff(
                            progressLock, priceMinimum, pPricePerKm,
                            pPricePerMin, waitingTariff, pKmLimit, pMinLimit
                        )
                    } else {
                        specTariff = null
                    }
                    // Null when "percents" had no usable entry for this id.
                    val dynamicPrice = percentMap[orderId]
                    // == обработка изменения статуса ==
                    val workName2 = json.optLong("wn2")
                    var status = TaskState.fromStatus(json.optInt("s", -1))
                    var needBroadcastDispatchCancelMyOrder = false
                    // Only finished or canceled orders are checked. Bit 21 of wn2 turns a
                    // completed order into a canceled one and marks it for a cancel broadcast. It
                    // also marks an order that was already canceled.
                    if (status == TaskState.COMPLETED || status == TaskState.CANCELED) {
                        // если бит установлен то считаем что заказ отменен
                        if (BitUtils.isBitSet(workName2, 21)) {
                            // меняю статус с завершенного на отмененный
                            status = TaskState.CANCELED
                            needBroadcastDispatchCancelMyOrder = true
                        }
                    }

                    val al_request = json.optJSONObject("acclr")
                    val time = orderTime ?: Calendar.getInstance()
                    val serviceId1 = json.optInt("uv")
                    val tasksId1 = json.optInt("ct")
                    // A missing "ta" defaults to 1, not 0.
                    val cost = json.optInt("ta", 1)
                    val options = OptionIdsCodec.decodeOptionIds(json.optString("o"))
                    val paymentType = TariffMapper.getPaymentById(json.optInt("p", PaymentType.UNKNOWN.internalId))
                    val bonusPayment = TariffMapper.getPaymentById(json.optInt("pb", PaymentType.UNKNOWN.internalId))
                    val optionRefund = json.optInt("m_dr")
                    val optionMinimalka = json.optInt("minimalka")
                    val terminalPk = json.optInt("id_radio", -1)
                    val textInfo2 = json.optString("nm", "")
                    val pcom_bonus = json.optInt("isc", 0) == 1
                    val customer = json.optString("n", "")
                    val ds = json.optLong("ds")
                    // Divided by 1000, e.g. 2500 gives 2.5.
                    val order_distance = ds / 1000f
                    val cached = OrderDistanceCache.getDistanceTo(orderId)
                    // 0 when the cache has no entry for this order.
                    val order_time_to_start = cached?.timeSecs ?: 0
                    val destination_distance = json.optLong("dst") / 1000.0
                    val destination_time_to_start = json.optLong("otm", 0)
                    val checkFlag = BitUtils.isBitSet(json.optLong("oo", 0), 11)
                    val orderInMyCity = json.optInt("ord_in_city") == 1
                    val janitorService = json.optInt("pz", 0) == 1
                    val complexListPriceCorrection = json.optInt("c_incr", 0)
                    val allRisometrixBonus = if (al_request != null) al_request.optInt("dr_pr", 0) else 0
                    val allRisometrixOnline = if (al_request != null) al_request.optInt("cl_ok", 0) == 1 else false
                    val priceCommisionMax4 = json.optInt("ppm4", 0)
                    val priceCommisionMax = json.optInt("ppm")
                    // Stored separately because a missing ppm4 and a ppm4 of 0 both read as 0
                    // above.
                    val hasPriceCommisionMax4 = json.has("ppm4")
                    val auto_reject_time = if (serverTime != null) serverTime.time else -1L
                    val orderCalcType = json.optInt("cf")
                    // An empty "clc" is passed on as null.
                    val lClcJson: String? = complex_list_customers.takeIf { it.isNotEmpty() }
                    val isFromLogistic = json.optInt("frm_lgst") == 1
                    val addCost = json.optInt("etto")
                    val gruzMask = json.optLong("f1")
                    val workMask = json.optLong("ils_fr")
                    val trustLevel = json.optInt("gtt", -1) // Значение по умолчанию -1
                    val rawStops = json.optString("h9", "") // По умолчанию пустая строка

                    val order = Order4(
                        orderId, type, status, time, serviceId1, tasksId1, cost, options,
                        paymentType, bonusPayment,
                        oper_refund, complex_bonus, calcFrom, committedPrice,
                        calcPercent, franchPart, optionRefund, optionMinimalka,
                        fFix, dFix,
                        terminalPk, textInfo2, pcom_bonus, customer,
                        rp, rph, blocks, rpj, order_distance, order_time_to_start, destination_distance,
                        destination_time_to_start, addrArray, checkFlag, orderInMyCity,
                        janitorService, taxo_type, oper_pay, workName2, frPr, roundedFranchise,
                        complexListPriceCorrection, allRisometrixBonus, allRisometrixOnline,
                        taxoType, specTariff, dynamicPrice, cpp, priceCommisionMax4, priceCommisionMax,
                        hasPriceCommisionMax4, auto_reject_time, orderCalcType, lClcJson,
                        isFromLogistic, addCost, gruzMask, workMask, needBroadcastDispatchCancelMyOrder,
                        trustLevel, rawStops
                    )

                    // The optional timestamps below are set only when their keys are present.
                    // Otherwise the order keeps whatever Order4 sets by default.
                    if (json.has("paid_timer")) {
                        val sTime = AppContext.serverDateParser().parseCalendarWithZone(
                            json.optString("paid_timer"),
                            Clock2.getDeviceTimeZone()
                        )
                        order.setPaidTimer(sTime)
                    }
                    if (json.has("ed4")) {
                        val sTime = AppContext.serverDateParser().parseCalendarWithZone(
                            json.optString("ed4"),
                            Clock2.getDeviceTimeZone()
                        )
                        order.setArrivalTime(sTime)
                    }
                    if (json.has("ttc_dt")) {
                        val sTime = AppContext.serverDateParser().parseCalendarWithZone(
                            json.optString("ttc_dt"),
                            Clock2.getDeviceTimeZone()
                        )
                        order.setFinishTime(sTime)
                    }
                    // A missing "ttc" sets 0 minutes.
                    order.setPendingMinutes(json.optInt("ttc"))
                    order.setGruzNotePorter(json.optString("n_p"))
                    order.setGruzNotePackaging(json.optString("n_u"))
                    order.setGruzNoteAssemblyDis(json.optString("n_s"))
                    if (json.has("c_gr")) {
                        val gCost = json.getJSONObject("c_gr")
                        order.setGruzPriceAuto(gCost.optInt("a"))
                        order.setGruzPricePorter(gCost.optInt("p"))
                        order.setGruzPriceExpedition(gCost.optInt("e"))
                        order.setGruzPriceAssemblyDis(gCost.optInt("s_r"))
                        order.setGruzPricePackaging(gCost.optInt("u"))
                        order.setGruzPriceTakelaj(gCost.optInt("tak"))
                        order.setGruzPriceHourAuto(gCost.optInt("a_h"))
                        order.setGruzPriceHourPorter(gCost.optInt("p_h"))
                        order.setGruzPriceHourExpedition(gCost.optInt("e_h"))
                        order.setGruzPriceHourAssemblyDis(gCost.optInt("s_r_h"))
                        order.setGruzPriceHourPackaging(gCost.optInt("u_h"))
                        order.setGruzPriceHourTakelaj(gCost.optInt("tak_h"))
                        order.setGruzOrderMinutes(gCost.optInt("min"))
                        order.setGruzOrderAdditionalMinutes(gCost.optInt("d_min"))
                        order.setGruzPassengersCount(gCost.optInt("c_pass"))
                        order.setGruzPortersCount(gCost.optInt("c_port"))
                    }
                    resultArray.add(order)
                }
                // The base order is ascending by update date. The grouping below re-sorts each
                // group when sort is set.
                if (!resultArray.isEmpty() && resultArray.size > 1) {
                    resultArray.sortWith(UpdateDateAscComparator())
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Canceled orders, including those turned canceled by bit 21, share key 1000 whatever
        // their category. All other orders are grouped by category orderBy. Groups are emitted in
        // ascending key order, newest first within each.
        if (!resultArray.isEmpty() && sort) {
            val tmpGroup = HashMap<Int, ArrayList<Order4>>()
            for (a in resultArray) {
                val i = if (a.status == TaskState.CANCELED) 1000 else a.type.orderBy
                if (!tmpGroup.containsKey(i)) {
                    tmpGroup[i] = ArrayList<Order4>()
                }
                tmpGroup[i]?.add(a)
            }
            // сортировка для каждой группы
            for (i in tmpGroup.keys) {
                val group = tmpGroup[i]
                if (group != null) {
                    if (group.size > 1) {
                        group.sortWith(UpdateDateDescComparator())
                    }
                }
            }
            // if has Executing order, move it on top of executing list
            if ((tmpGroup[OrderCategory.EXECUTING.orderBy]?.size ?: 0) > 0) {
                val a = tmpGroup[OrderCategory.EXECUTING.orderBy]
                var i = -1
                if (a != null) {
                    i =
                        a.indexOfFirst { it.orderId == OrderManager.executingOrderId }
                }
                if (i != -1) {
                    val order = tmpGroup[OrderCategory.EXECUTING.orderBy]?.getOrNull(i)
                    if (order != null) {
                        tmpGroup[OrderCategory.EXECUTING.orderBy]?.removeAt(i)
                        tmpGroup[OrderCategory.EXECUTING.orderBy]?.add(0, order)
                    }
                }
            }
            // The list is rebuilt in place, so the caller gets the same list object, reordered.
            resultArray.clear()
            for (i in tmpGroup.keys.sorted()) {
                val group = tmpGroup[i]
                if (group != null && !group.isEmpty()) {
                    resultArray.addAll(group)
                }
            }
        }
        return resultArray
    }

}
