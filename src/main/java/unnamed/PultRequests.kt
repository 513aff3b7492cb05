/*
 * Builds request objects for the app's server operations and never sends them. Each builder maps
 * its arguments to short wire keys and passes them to params, which turns Kotlin values into the
 * server's text form. request wraps those fields in an EncryptedRequest, with AES unless the
 * caller names another mode. http builds an ApiRequest from the operation's path and tag. A few
 * builders produce an OkHttp Request directly, and the objects Api and Requests mostly delegate
 * back to PultRequests or call request with their own fields.
 */
package unnamed

import android.location.Location
import java.io.File
import java.util.Calendar
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request

/**
 * Builders of every request the app sends. Each gives an EncryptedRequest (sent through
 * RequestSender, replies routed by RequestType), an ApiRequest (sent with its own crypto) or an
 * OkHttp Request. Only the operation's own fields are set here: RequestFormatter adds the driver's
 * login to every EncryptedRequest. A null value leaves its field out.
 */
object PultRequests {

    /**
     * Shorthands for the two modes used here; AES is the default of request and http, so only
     * callers wanting no crypto pass a mode.
     */
    private val AES = ApiRequest.Encryption.AES
    private val NONE = ApiRequest.Encryption.NONE

    /** "lat:lon;lat:lon", the form the server reads point lists in. */
    internal fun points(points: List<GeoPoint>): String = points.joinToString(";") { "${it.latitude}:${it.longitude}" }

    /**
     * Converts each pair by the runtime type of its value, in the order given: Boolean becomes 1
     * or 0, Calendar and Date become whole Unix seconds, and arrays and collections are
     * comma-joined. Anything else, numbers included, is sent as its toString text. For example,
     * "a" to true, "t" to a Date at 1500 ms and "ids" to listOf(3, 7) give a=1, t=1 and ids="3,7";
     * a Long id 42 is added as the string "42".
     */
    internal fun params(vararg fields: Pair<String, Any?>): RequestParams {
        val params = RequestParams()
        for ((key, value) in fields) {
            when (value) {
                null -> {}
                is Boolean -> params.addInt(key, if (value) 1 else 0)
                is Calendar -> params.addLong(key, value.timeInMillis / 1000)
                is java.util.Date -> params.addLong(key, value.time / 1000)
                is Array<*> -> params.addString(key, value.joinToString(","))
                is Collection<*> -> params.addString(key, value.joinToString(","))
                else -> params.addString(key, value.toString())
            }
        }
        return params
    }

    /**
     * Because encryption follows a vararg, Kotlin only accepts it by name, as in encryption =
     * NONE; a positional value would be taken as another field.
     */
    internal fun request(type: RequestType, vararg fields: Pair<String, Any?>, encryption: ApiRequest.Encryption = AES) =
        EncryptedRequest(type, params(*fields), encryption)

    /** A request that is sent with its own crypto (registration) or none. */
    internal fun http(type: RequestType, vararg fields: Pair<String, Any?>, encryption: ApiRequest.Encryption = AES): ApiRequest =
        ApiRequest.Builder(type.path).setTag(type.name).setEncryption(encryption).post(params(*fields)).build()

    /**
     * Android reports speed in m/s, so multiplying by 3.6 gives km/h, truncated by toInt: 10 m/s
     * becomes 36. Accuracy and bearing are truncated to whole numbers, and the fix time goes from
     * milliseconds to seconds. A null location yields no fields at all, so the request then
     * carries no position.
     */
    private fun location(loc: Location?): Array<Pair<String, Any?>> = if (loc == null) emptyArray() else arrayOf(
        "X" to loc.latitude, "Y" to loc.longitude, "spd" to (loc.speed * 3.6f).toInt(),
        "acc" to loc.accuracy.toInt(), "brn" to loc.bearing.toInt(), "tm" to loc.time / 1000)

    // Sign-in and session

    fun enterApp() = request(RequestType.ENTER)

    /**
     * The GCM type is an Int, so params sends it as its decimal text.
     */
    fun requestActivationCode(gcmType: Int) = request(RequestType.REQUEST_ACTIVATION_CODE, "gcm" to gcmType)

    fun activatePult(code: String) = request(RequestType.ACTIVATE_PULT, "code" to code)

    fun confirmPolicy(code: String) = request(RequestType.CONFIRM_POLICY, "code" to code)

    /**
     * Carries no fields of its own and goes without crypto.
     */
    fun authTcp() = request(RequestType.AUTH_TCP, encryption = NONE)

    /**
     * force travels as 1 or 0.
     */
    fun getSettings(force: Boolean) = request(RequestType.GET_SETTINGS, "force" to force)

    fun getPultSettings() = request(RequestType.GET_PULT_SETTINGS)

    fun getDriverInfo() = request(RequestType.DRIVER_INFO)

    /**
     * A second name for getDriverInfo that builds the same request.
     */
    fun driverInfo() = getDriverInfo()

    /**
     * With a null location the operation is still sent, only without X, Y, spd, acc, brn and tm.
     */
    fun sendCoordinates(loc: Location?) = request(RequestType.SEND_COORDINATES, *location(loc))

    /** Sent by the background worker as a plain form to the operation's URL. */
    fun sendCoordinatesXY(loc: Location) = request(RequestType.SEND_COORDINATES_XY, *location(loc), encryption = NONE)

    /**
     * The state is sent as whatever its toString gives.
     */
    fun changeStatus(state: Any) = request(RequestType.CHANGE_STATUS, "st" to state)

    fun sendAlert(type: String, message: String, important: String) =
        request(RequestType.SEND_ALERT, "tp" to type, "msg" to message, "imp" to important)

    fun disableSos() = request(RequestType.DISABLE_SOS)

    fun setGcmToken(token: String, gcmType: Int) = request(RequestType.SET_GCM_TOKEN, "token" to token, "gcm" to gcmType)

    /**
     * The getter builds a new request on every read; nothing is cached.
     */
    val oferta: EncryptedRequest
        get() = request(RequestType.GET_OFERTA)

    /** The driver accepts the offer of that id (sts 195). */
    fun acceptOferta(id: String) = request(RequestType.ACCEPT_OFERTA, "id_oferta" to id)

    fun setDriverPhone(phone: String) = request(RequestType.SET_DRIVER_PHONE2, "ph" to phone)

    fun getAutoList() = request(RequestType.GET_AUTO_LIST)

    fun setAutoFromList(id: Any) = request(RequestType.ON_NEW_CAR_SELECTED, "id" to id)

    fun sendSupportMessage(title: String, message: String, city: Any?, cityType: Any?) =
        request(RequestType.SEND_SUPPORT_MESSAGE, "title" to title, "msg" to message, "city" to city, "ct" to cityType)

    /**
     * The Long id reaches the server as decimal text.
     */
    fun checkOrderPayment(orderId: Long) = request(RequestType.CHECK_ORDER_PAYMENT, "id" to orderId)

    fun getMinimalKas() = request(RequestType.MINIMALKAS)

    /**
     * The start is formatted as a one-point list and the destinations as a full list. For example,
     * from (1.5, 2.5) and to [(3.0, 4.0), (5.0, 6.0)] give from="1.5:2.5" and
     * to="3.0:4.0;5.0:6.0".
     */
    fun getProxyRoute(from: GeoPoint, to: List<GeoPoint>) =
        request(RequestType.GET_PROXY_ROUTE, "from" to points(listOf(from)), "to" to points(to))

    /**
     * A fresh request is built on each read; Api.getBalance returns this same property.
     */
    val finance: EncryptedRequest
        get() = request(RequestType.REQUEST_SHOW_BALANCE)

    /**
     * A fresh request is built on each read.
     */
    val priorityData: EncryptedRequest
        get() = request(RequestType.GET_PRIORITY_DATA)

    /**
     * A null amount drops amt; Api.getDriverDetailBalance always passes null here.
     */
    fun getBalanceDetailing(from: Any, to: Any, amount: Any?) =
        request(RequestType.BALANCE_DETAILING, "from" to from, "to" to to, "amt" to amount)

    fun getDriverOrdersPlan() = request(RequestType.DRIVER_GET_ORDERS_PLAN)

    /**
     * The flag is sent as c=1 or c=0.
     */
    fun getGfMotivation(useCache: Boolean) = request(RequestType.GET_GF_MOTIVATION, "c" to useCache)

    /**
     * The flag is sent as f=1 or f=0.
     */
    fun getNewMotivationData(fromMotivationPage: Boolean) = request(RequestType.GET_NEW_MOTIVATION, "f" to fromMotivationPage)

    fun getWorkExperienceSettings() = request(RequestType.GET_WORK_EXPERIENCE_SETT)

    /**
     * Unlike the other builders it returns an OkHttp Request, made by toRequest(null) from an
     * ApiRequest. A null tag falls back to the operation's name, and g, p and A are posted as the
     * strings given.
     */
    object AesKeyApi {
        /** Diffie-Hellman: the server answers with its B, the key id and the key's life. */
        fun generateAesKey(g: String, p: String, a: String, tag: String?): Request =
            ApiRequest.Builder(RequestType.GENERATE_AES_KEY.path).setTag(tag ?: RequestType.GENERATE_AES_KEY.name)
                .post(params("g" to g, "p" to p, "A" to a)).build().toRequest(null)
    }

    /**
     * Holds one builder of its own, apart from ShiftSettingsApi.getSelectionSettings, which uses a
     * different RequestType.
     */
    object Selection {
        fun getSettings() = request(RequestType.SELECTION_GET_SETTINGS)
    }

    /**
     * Each timer call names the order by id; start, stop and cancel send the same two fields and
     * differ only in RequestType.
     */
    object PaidWaiting {
        fun getTariffs() = request(RequestType.GET_PULT_PAY_WAITING_TARIFFS)

        fun startPaidWaitingTimer(orderId: Long, workTime: Long) = request(RequestType.PAID_WAITING_START, "id" to orderId, "wt" to workTime)

        fun stopPaidWaitingTimer(orderId: Long, workTime: Long) = request(RequestType.PAID_WAITING_STOP, "id" to orderId, "wt" to workTime)

        fun cancelPaidWaitingTimer(orderId: Long, workTime: Long) = request(RequestType.PAID_WAITING_CANCEL, "id" to orderId, "wt" to workTime)

        /**
         * The two Int values are sent as m4 and m21.
         */
        fun editPaidWaitingTimer(orderId: Long, ppMin4: Int, ppMin21: Int) =
            request(RequestType.PAID_WAITING_EDIT, "id" to orderId, "m4" to ppMin4, "m21" to ppMin21)
    }

    /**
     * Groups the selection settings with the opening and closing of shifts.
     */
    object ShiftSettingsApi {
        fun getSelectionSettings() = request(RequestType.GET_SELECTION_SETTINGS)

        /**
         * force is sent as f=1 or f=0.
         */
        fun updateSelectionSettings(summary: String, radius: Int, force: Boolean) =
            request(RequestType.SET_SELECTION_SETTINGS, "s" to summary, "r" to radius, "f" to force)

        fun openShift() = request(RequestType.OPEN_SHIFT)

        fun closeShift() = request(RequestType.CLOSE_SHIFT)

        /**
         * Both booleans go as 1 or 0, and a null position leaves pos out.
         */
        fun openGruzShift(checked: Boolean, available: Boolean, position: Any?) =
            request(RequestType.GRUZ_SHIFT_OPEN, "ch" to checked, "av" to available, "pos" to position)
    }

    /**
     * Each order builder sends the order id as id, and in most of them up_v and hash are dropped
     * when null.
     */
    object OrderApi {
        /**
         * Shares its field set with confirmOnTomorrow; only the RequestType differs.
         */
        fun confirm(orderId: Long, version: Any?, category: Any?, uuid: Any?, extra: Any?) =
            request(RequestType.CONFIRM_ORDER_DEFAULT, "id" to orderId, "v" to version, "cat" to category, "uuid" to uuid, "ext" to extra)

        fun confirmOnTomorrow(orderId: Long, version: Any?, category: Any?, uuid: Any?, extra: Any?) =
            request(RequestType.CONFIRM_ORDER_ON_TOMORROW, "id" to orderId, "v" to version, "cat" to category, "uuid" to uuid, "ext" to extra)

        fun dismiss() = request(RequestType.DISMISS_ORDER)

        /**
         * When null, the version, hash and both s_ fields are omitted.
         */
        fun confirmOrderF2(orderId: Long, updateVersion: Any?, acceptOrderHash: String?, sId: Any?, sTm: Any?) =
            request(RequestType.CONFIRM_ORDER_F2, "id" to orderId, "up_v" to updateVersion, "hash" to acceptOrderHash, "s_id" to sId, "s_tm" to sTm)

        fun unlockOrder() = request(RequestType.UNLOCK_ORDER)

        fun confirmHotOrder(orderId: Long, updateVersion: Any?, acceptOrderHash: String?) =
            request(RequestType.CONFIRM_HOT_ORDER, "id" to orderId, "up_v" to updateVersion, "hash" to acceptOrderHash)

        fun bookSelect(orderId: Long, updateVersion: Any?, hash: String?, ttcTime: Any?) =
            request(RequestType.BOOK_SELECT, "id" to orderId, "up_v" to updateVersion, "hash" to hash, "ttc" to ttcTime)

        fun bookConfirm(orderId: Long, updateVersion: Any?, acceptOrderHash: String?) =
            request(RequestType.BOOK_CONFIRM, "id" to orderId, "up_v" to updateVersion, "hash" to acceptOrderHash)

        fun confirmBookChanges(versionChange: Any?, accept: Boolean) =
            request(RequestType.BOOK_CONFIRM_CHANGES, "v" to versionChange, "acc" to accept)

        fun getAuctionOrders() = request(RequestType.GET_AUCTION_ORDERS)

        /**
         * Each OrderType is reduced to its bit, and the list is comma-joined by params: bits 1 and
         * 4 give types="1,4". With a null location both X and Y are left out.
         */
        fun getOrders(orderTypes: Array<OrderType>, location: Location? = null) =
            request(RequestType.PULT_GET_ORDERS, "types" to orderTypes.map { it.bit }, "X" to location?.latitude, "Y" to location?.longitude)

        /**
         * Packs the varargs into an array and forwards it without a location, so no X or Y is
         * sent.
         */
        fun getOrders(vararg orderTypes: OrderType) = getOrders(arrayOf(*orderTypes))

        /**
         * One type resolves to the vararg overload above, so this asks only for the opened pool,
         * without coordinates.
         */
        fun getOpenOrders() = getOrders(OrderType.OPENED_POOL)

        fun getOrdersByPeriod(from: Any, to: Any) = request(RequestType.GET_ORDERS_BY_PERIOD, "from" to from, "to" to to)

        /**
         * own is 1 when the phones are wanted for the order's owner and 0 otherwise.
         */
        fun getPhonesDepartments(orderId: Long, toOrderOwner: Boolean) =
            request(RequestType.PULT_GET_PHONES_DEPARTMENTS, "id" to orderId, "own" to toOrderOwner)

        fun getOrderPercentsLog(orderId: Long) = request(RequestType.ORDER_PERCENTS_LOG, "id" to orderId)

        /** The driver's mark (1..5) for the client of a finished order. */
        fun rateClient(orderId: Long, rating: Int) = request(RequestType.RATE_ORDER_CLIENT, "id" to orderId, "r" to rating)

        /**
         * The phone and email are each omitted when null.
         */
        fun sendKkmData(orderId: Long, phone: String?, email: String?) =
            request(RequestType.SEND_KKM_DATA, "id" to orderId, "ph" to phone, "em" to email)

        /** Sent over HTTP on its own, so it names the driver and the device itself. */
        fun buildOrderDataUpload(json: String, orderId: Long): ApiRequest =
            http(RequestType.ORDER_DATA_UPLOAD, "id" to orderId, "d" to json,
                "phone" to AccountManager.getPassword(), "udid" to DeviceIdProvider.udid)
    }

    /** The same order operations under the name some screens use. */
    val orderApi = OrderApiInstance

    /**
     * Forwards to OrderApi.getOrders without a location, so these requests never carry X or Y.
     */
    object OrderApiInstance {
        fun getOrders(requestTypes: Array<OrderType>) = OrderApi.getOrders(requestTypes)

        /**
         * Gives instance-style access to the nested object below.
         */
        val textForwarder = TextForwarder

        object TextForwarder {
            /**
             * Shares the RequestType of the other phone calls but sends cities and opt instead of
             * an order id.
             */
            fun getCrossCityPhonesDepartment(cities: Any, optionId: Any?) =
                request(RequestType.PULT_GET_PHONES_DEPARTMENTS, "cities" to cities, "opt" to optionId)
        }
    }

    /**
     * Auction calls of its own; the rest forward to OrderApi and OrderEditRequests.
     */
    object Orders {
        fun tryGetAuctionOrder(orderId: Long, price: Any, acceptOrderHash: String?) =
            request(RequestType.TRY_GET_AUCTION_ORDER, "id" to orderId, "price" to price, "hash" to acceptOrderHash)

        fun setAuctionPrice(orderId: Long, price: Any) = request(RequestType.SET_AUCTION_ORDER_PRICE, "id" to orderId, "price" to price)

        fun getOrders(orderTypes: Array<OrderType>) = OrderApi.getOrders(orderTypes)

        /**
         * Forwards unchanged, so this and OrderEditRequests.updatePaymentType build identical
         * requests.
         */
        fun updatePaymentType(orderId: Long, updateVersion: Any?, paymentType: PaymentType) =
            OrderEditRequests.updatePaymentType(orderId, updateVersion, paymentType)

        /**
         * Sends only the id; unlike OrderApi.getPhonesDepartments there is no own field.
         */
        fun getPhonesDepartmentsByOrder(orderId: Long) = request(RequestType.PULT_GET_PHONES_DEPARTMENTS, "id" to orderId)
    }

    object OrderRequests {
        /**
         * This id is a String and is sent as given.
         */
        fun getOrdersById(orderId: String) = request(RequestType.GET_ORDERS_BY_ID, "id" to orderId)

        fun getActiveOrdersOldFormat() = request(RequestType.GET_ACTIVE_ORDERS_IN_OLD_FORMAT)

        fun setExecutingOrder(orderId: Long) = request(RequestType.SET_EXECUTING_ORDER, "id" to orderId)

        /**
         * paid is sent as 1 or 0; a null version or status is omitted.
         */
        fun closeOrder(orderId: Long, updateVersion: Any?, paid: Boolean, status: Any?) =
            request(RequestType.CLOSE_ORDER, "id" to orderId, "up_v" to updateVersion, "paid" to paid, "st" to status)

        /**
         * Forwards to OrderApi, so both names give the same request.
         */
        fun getPhonesDepartments(orderId: Long, toOrderOwner: Boolean) = OrderApi.getPhonesDepartments(orderId, toOrderOwner)

        /** What the driver may do with the order: the reply (sts 66) carries the cancel reasons. */
        fun getCancelOrEditState(orderId: Long) = request(RequestType.CANCEL_OR_EDIT_ORDER, "id" to orderId)

        /**
         * The reason is always sent, and its text goes as given.
         */
        fun cancelOrder(orderId: Long, updateVersion: Any?, reason: String) =
            request(RequestType.CANCEL_THE_ORDER, "id" to orderId, "up_v" to updateVersion, "reason" to reason)

        fun refuseOrder(orderId: Long, updateVersion: Any?) = request(RequestType.REFUSE_ORDER, "id" to orderId, "up_v" to updateVersion)
    }

    object OrderEditRequests {
        /**
         * The payment type's internalId is sent rather than the enum itself.
         */
        fun updatePaymentType(orderId: Long, updateVersion: Any?, paymentType: PaymentType) =
            request(RequestType.CHANGE_ORDER_PAYMENT, "id" to orderId, "up_v" to updateVersion, "pt" to paymentType.internalId)
    }

    /**
     * Creation and status check send the same three fields and differ only in RequestType; a null
     * city is omitted.
     */
    object QrPayRequests {
        fun payByQrCode(orderId: Long, cost: Any, city: Any?) = request(RequestType.QR_PAY_CREATE, "id" to orderId, "cost" to cost, "city" to city)

        fun checkQrPayStatus(orderId: Long, cost: Any, city: Any?) = request(RequestType.QR_PAY_CHECK, "id" to orderId, "cost" to cost, "city" to city)
    }

    /**
     * Another name for QrPayRequests, returning the same requests.
     */
    object Payments {
        fun createQrPayment(orderId: Long, cost: Any, city: Any?) = QrPayRequests.payByQrCode(orderId, cost, city)

        fun checkQrPayStatus(orderId: Long, cost: Any, city: Any?) = QrPayRequests.checkQrPayStatus(orderId, cost, city)
    }

    /**
     * Asks for the phones with no order id at all.
     */
    object PultApi {
        fun getPhonesDepartments() = request(RequestType.PULT_GET_PHONES_DEPARTMENTS)
    }

    object Kkm {
        fun sendOrderTicket(orderId: Long) = request(RequestType.SEND_ORDER_TICKET, "id" to orderId)
    }

    /**
     * Each timer call carries the order id, and the state or minutes go out as their text.
     */
    object GruzOrderTimerApi {
        fun getTimerState(orderId: Long) = request(RequestType.GRUZ_TIMER_GET, "id" to orderId)

        fun setTimerState(orderId: Long, state: Any) = request(RequestType.GRUZ_TIMER_SET, "id" to orderId, "st" to state)

        /**
         * The minutes are sent as their toString text.
         */
        fun setTimerFinished(orderId: Long, minutes: Any) = request(RequestType.GRUZ_TIMER_FINISH, "id" to orderId, "m" to minutes)
    }

    object GruzTomorrowApi {
        fun getOrderOnTomorrow() = request(RequestType.GRUZ_GET_ORDER_ON_TOMORROW)

        /**
         * The coordinates go out as the X and Y doubles' text; opt is dropped when null.
         */
        fun setOrderOnTomorrow(radius: Int, optionChecked: Any?, count: Int, lat: Double, lon: Double) =
            request(RequestType.GRUZ_SET_ORDER_ON_TOMORROW, "r" to radius, "opt" to optionChecked, "cnt" to count, "X" to lat, "Y" to lon)

        fun clearOrderOnTomorrow() = request(RequestType.GRUZ_CLEAR_ORDER_ON_TOMORROW)
    }

    /**
     * The booking date is a Calendar, so params sends it as Unix seconds.
     */
    object BookingApi {
        fun getBookApplication() = request(RequestType.GET_BOOK_APPLICATION)

        /** notifyFrom/notifyTo: times of day, null when notifications are off. */
        fun setBookApplication(dateTime: Calendar, accuracyMinutes: Int, radius: Int, notifyFrom: Any?, notifyTo: Any?, lat: Double, lon: Double) =
            request(RequestType.SET_BOOK_APPLICATION, "dt" to dateTime, "acc" to accuracyMinutes, "r" to radius,
                "nf" to notifyFrom, "nt" to notifyTo, "X" to lat, "Y" to lon)

        /**
         * Sends no fields beyond what the request adds.
         */
        fun clearBookApplication() = request(RequestType.CLEAR_BOOK_APPLICATION)
    }

    /**
     * Track points are serialized by trackPoints below and sent in pts.
     */
    object TaximeterApi {
        /**
         * A point at 1.5, 2.5 with a timestamp of 90500 ms becomes "1.5:2.5:90"; several points
         * are joined with ";".
         */
        fun sendLocationPart(durationSecs: Any, points: List<TrackPoint>, packId: Any) =
            request(RequestType.TAXIMETER_SEND_LOCATION_PART, "secs" to durationSecs, "pts" to trackPoints(points), "pack" to packId)

        /**
         * calcByRoute is sent as cbr=1 or cbr=0, and a null order version is omitted.
         */
        fun restoreStateWithPoints(durationSecs: Any, orderVersion: Any?, price: Any, meters: Any, calcByRoute: Boolean, points: List<TrackPoint>) =
            request(RequestType.TAXIMETER_RESTORE_WITH_POINTS, "secs" to durationSecs, "v" to orderVersion, "price" to price,
                "m" to meters, "cbr" to calcByRoute, "pts" to trackPoints(points))

        /**
         * paidConfirmed is sent as ok=1 or ok=0; a null version or status is omitted.
         */
        fun closeTaximeterOrder(orderId: Long, paymentB: Any, cAutoB: Any, updateVersion: Any?, paidConfirmed: Boolean, status: Any?) =
            request(RequestType.TAXIMETER_CLOSE_ORDER, "id" to orderId, "pay_b" to paymentB, "c_auto_b" to cAutoB,
                "up_v" to updateVersion, "ok" to paidConfirmed, "st" to status)

        fun restoreTaximeterState(orderId: Long, updateVersion: Any?) =
            request(RequestType.TAXIMETER_RESTORE_STATE, "id" to orderId, "up_v" to updateVersion)

        /** "lat:lon:seconds;…" */
        private fun trackPoints(points: List<TrackPoint>) = points.joinToString(";") { "${it.lat}:${it.lng}:${it.timestamp / 1000}" }

        /**
         * Sends the city with the two version values the caller holds.
         */
        object TariffRoutes {
            fun getB2Tariffs(city: Any, districtVersion: Any, zoneVersion: Any) =
                request(RequestType.TAXIMETER_GET_B2_TARIFFS, "city" to city, "dv" to districtVersion, "zv" to zoneVersion)
        }
    }

    /**
     * One builder asks for all maps, the other for the maps of one id.
     */
    object HeatMapApi {
        fun getHeatMaps() = request(RequestType.GET_HEAT_MAPS)

        fun getHeatMapsByStatus(id: Any) = request(RequestType.GET_HEAT_MAPS_BY_STATUS, "id" to id)
    }

    /**
     * The area is posted as a ready string; points() builds the "lat:lon;lat:lon" form from
     * GeoPoints.
     */
    object GeozoneApi {
        fun getCurrentGeozone() = request(RequestType.GET_CURRENT_GEOZONE)

        fun setGeozoneMode(mode: Any) = request(RequestType.SET_GEOZONE_MODE, "mode" to mode)

        fun setGeozoneArea(points: String) = request(RequestType.SET_GEOZONE_AREA, "pts" to points)
    }

    /**
     * Card management and withdrawal; a null cardId leaves card out of the withdrawal.
     */
    object PaymentsApi {
        fun getTinkoffCards() = request(RequestType.GET_TINKOFF_CARDS)

        fun addTinkoffCard() = request(RequestType.ADD_TINKOFF_CARD)

        fun removeTinkoffCard(cardId: Any) = request(RequestType.REMOVE_TINKOFF_CARD, "card" to cardId)

        fun withdrawTinkoff(amount: Any, cardId: Any?, randId: Any) =
            request(RequestType.WITHDRAW_TINKOFF, "amt" to amount, "card" to cardId, "rand" to randId)
    }

    /**
     * A null day leaves the day field out.
     */
    object ShiftApi {
        fun getPaidShifts() = request(RequestType.GET_PAID_SHIFTS)

        fun buyShift(shiftId: Any, day: Any?) = request(RequestType.BUY_SHIFT, "id" to shiftId, "day" to day)
    }

    /**
     * The product id and quantity go as their text.
     */
    object ShopApi {
        fun getShops() = request(RequestType.PARTNERS_SHOPS_GET)

        fun buyProduct(productId: Any, quantity: Any) = request(RequestType.PARTNERS_SHOPS_BUY_PRODUCT, "id" to productId, "qty" to quantity)
    }

    /**
     * The history bounds arrive in milliseconds and are cut to whole seconds by integer division:
     * 90500 gives 90.
     */
    object DriverRatingApi {
        fun getDriverRating() = request(RequestType.GET_DRIVER_RATING)

        fun getDriverRatingHistory(from: Long, to: Long) = request(RequestType.GET_DRIVER_RATING_HISTORY, "from" to from / 1000, "to" to to / 1000)

        fun getApRatingHistory() = request(RequestType.GET_DRIVER_AP_RATING_HISTORY)

        fun getSrateScores() = request(RequestType.GET_SRATE_SCORES)

        /**
         * Both values are sent as their toString text.
         */
        fun activateSrateBonus(bonusType: Any, api: Any) = request(RequestType.ACTIVATE_SRATE_BONUS, "t" to bonusType, "ap" to api)

        fun deleteSratePromo(promoId: Any) = request(RequestType.DELETE_SRATE_PROMO, "id" to promoId)
    }

    /**
     * Each step of changing the franchise is its own RequestType.
     */
    object FranchiseApi {
        fun getFranchiseState() = request(RequestType.CHANGE_FRANCH_GET_STATE)

        fun searchFranchise(text: String) = request(RequestType.CHANGE_FRANCH_SEARCH, "t" to text)

        fun setFranchise(franchId: Any) = request(RequestType.CHANGE_FRANCH_SET, "id" to franchId)

        fun clearFranchise() = request(RequestType.CHANGE_FRANCH_CLEAR)
    }

    /**
     * The answers are posted as one string, formatted by the caller.
     */
    object FranchiseRatingApi {
        fun getRateQuestions() = request(RequestType.RATE_FRANCH_GET_QUESTIONS)

        fun sendRate(answers: String) = request(RequestType.RATE_FRANCH_SEND, "a" to answers)

        fun sendRepeatRate() = request(RequestType.RATE_FRANCH_REPEAT)
    }

    /**
     * The card id and type are sent as their text in both the balance and refill calls.
     */
    object FuelCardApi {
        fun getFuelCards() = request(RequestType.GET_FUEL_CARDS)

        fun getFuelCardBalance(cardId: Any, cardType: Any) = request(RequestType.GET_FUEL_CARD_BALANCE, "id" to cardId, "tp" to cardType)

        fun refillFuelCardBalance(money: Any, cardId: Any, cardType: Any) =
            request(RequestType.REFILL_FUEL_CARD_BALANCE, "m" to money, "id" to cardId, "tp" to cardType)
    }

    /**
     * The question id and the answer text go together.
     */
    object InterviewApi {
        fun getInterviewQuestions() = request(RequestType.INTERVIEW_QUESTIONS)

        fun sendInterviewAnswers(questionId: Any, text: String) = request(RequestType.INTERVIEW_SEND_ANSWERS, "id" to questionId, "t" to text)
    }

    /**
     * Each builder posts a single text field t.
     */
    object SupportApi {
        fun sendComplaint(text: String) = request(RequestType.SEND_COMPLAINT, "t" to text)

        fun sendFeedback(text: String) = request(RequestType.SEND_FEEDBACK, "t" to text)
    }

    /**
     * Uses the same RequestType as SupportApi.sendFeedback but takes any value, sent as its
     * toString.
     */
    object SupportMessageApi {
        fun sendFeedback(feedback: Any) = request(RequestType.SEND_FEEDBACK, "t" to feedback)
    }

    /**
     * In every chat call a null lastMessageId leaves last out.
     */
    object ChatApi {
        fun getClientChatHistory(userId: Any, lastMessageId: Any?) =
            request(RequestType.NEW_CHAT_MESSAGES, "uid" to userId, "last" to lastMessageId)

        fun getLogistChatHistory(lastMessageId: Any?) = request(RequestType.CHAT_LOGIST_HISTORY, "last" to lastMessageId)

        fun sendClientMessage(userId: Any, data: Any, type: Any, lastMessageId: Any?) =
            request(RequestType.CHAT_CLIENT_SEND, "uid" to userId, "d" to data, "tp" to type, "last" to lastMessageId)

        fun sendLogistMessage(data: Any, type: Any, lastMessageId: Any?) =
            request(RequestType.CHAT_LOGIST_SEND, "d" to data, "tp" to type, "last" to lastMessageId)
    }

    /**
     * The state is fetched as an ordinary encrypted request; the upload below builds its own
     * multipart Request.
     */
    object PhotoValidatorApi {
        fun getState() = request(RequestType.PHOTO_VALIDATOR_GET_STATE)

        /**
         * Multipart: each photo under its slot name, the fields AES-encrypted with the current key;
         * progress in percent of the whole upload.
         */
        fun sendPhotos(key: KeyData, photos: List<PhotoSlot>, test: Boolean, progress: ((Int) -> Unit)? = null): Request {
            // The fields start with the test flag as 1 or 0.
            val fields = params("test" to test)
            // Slots with a null filePath are skipped, so only taken photos are attached, each as
            // image/jpeg under the slot's stub_name.
            for (slot in photos) {
                val path = slot.filePath
                if (path != null) fields.addFile(slot.stub_name, File(path), "image/jpeg".toMediaType())
            }
            // cr_key is added after the files, and the multipart form is wrapped so the optional
            // callback receives upload progress.
            val body = ProgressRequestBody(
                fields.addString("cr_key", key.id).buildMultipartBody().setType(okhttp3.MultipartBody.FORM).build(), progress)
            // The URL and tag come straight from the RequestType, since no ApiRequest is involved.
            return Request.Builder().url(RequestType.PHOTO_VALIDATOR_SEND_PICS.path).tag(RequestType.PHOTO_VALIDATOR_SEND_PICS.name).post(body).build()
        }
    }

    /**
     * The upload below returns an OkHttp Request made with toRequest(null).
     */
    object ImageApi {
        /**
         * Each size carries its one-letter code.
         */
        enum class ImageSize(val code: String) { SMALL("s"), BIG("b") }

        /**
         * A null imgCode leaves code out.
         */
        fun uploadDeviceLogs(title: String, data: String, imgCode: String?): Request =
            ApiRequest.Builder(RequestType.UPLOAD_DEVICE_LOGS.path).setTag(RequestType.UPLOAD_DEVICE_LOGS.name)
                .post(params("title" to title, "d" to data, "code" to imgCode)).build().toRequest(null)

        /** Address of the installable update for the package. */
        fun buildAuthParams(packageName: String): String = RequestType.APP_UPDATE.path + "?pkg=" + packageName
    }

    /**
     * All four go through http with the default AES mode.
     */
    object PultUtApi {
        fun getUtAutoStatus(phone: String, code: String, city: Any) =
            http(RequestType.UT_AUTO_STATUS, "phone" to phone, "code" to code, "city" to city)

        /**
         * Posts no fields of its own.
         */
        fun getAutoStatus() = http(RequestType.AUTO_STATUS)

        /**
         * A null autoId or startedAt is omitted.
         */
        fun uploadUtAutoData(phone: String, code: String, city: Any, data: String, autoId: Any?, startedAt: Any?) =
            http(RequestType.UT_UPLOAD_AUTO_DATA, "phone" to phone, "code" to code, "city" to city, "d" to data, "id_auto" to autoId, "st" to startedAt)

        fun uploadAutoData(data: String, autoId: Any?, startedAt: Any?) =
            http(RequestType.UPLOAD_AUTO_DATA, "d" to data, "id_auto" to autoId, "st" to startedAt)
    }

    /**
     * New-driver registration; the calls after the key exchange go with SmsKeyExchange's crypto. The
     * code is the one the presenter keeps: already KeyCodec-encoded.
     */
    object Ut {
        /**
         * Sent without crypto.
         */
        fun generateSms(phone: String, city: Any, gcmType: Int) =
            http(RequestType.UT_GENERATE_SMS, "phone" to phone, "city" to city, "gcm" to gcmType, encryption = NONE)

        /**
         * Uses the default AES mode of http.
         */
        fun activateUt(phone: String, code: String, city: Any) =
            http(RequestType.UT_ACTIVATE, "phone" to phone, "code" to code, "city" to city)

        fun getUtStatus(phone: String, code: String, city: Any) =
            http(RequestType.UT_STATUS, "phone" to phone, "code" to code, "city" to city)

        /**
         * Plain, like generateSms.
         */
        fun getCities(operator: String) = http(RequestType.UT_CITIES, "op" to operator, encryption = NONE)

        /**
         * The key id is sent alongside the data as key_id.
         */
        fun uploadUtData(phone: String, city: Any, code: String, data: String, keyId: String) =
            http(RequestType.UT_UPLOAD_DATA, "phone" to phone, "city" to city, "code" to code, "d" to data, "key_id" to keyId)
    }
}

/** Builders that the screens reach under the name Api. */
object Api {
    /**
     * Returns the finance property, which means a fresh REQUEST_SHOW_BALANCE request each call.
     */
    fun getBalance() = PultRequests.finance

    /**
     * Built with a RequestType other than getBalance's.
     */
    fun getDriverBalance() = PultRequests.request(RequestType.GET_DRIVER_BALANCE)

    fun getDriverInfo() = PultRequests.getDriverInfo()

    /**
     * Always passes a null amount, so no amt field is sent.
     */
    fun getDriverDetailBalance(from: Any, to: Any) = PultRequests.getBalanceDetailing(from, to, null)

    /**
     * The last request id is sent as its text.
     */
    fun incCoefficients(lastRequestId: Any) = PultRequests.request(RequestType.INC_COEFFICIENTS, "id" to lastRequestId)

    fun getFreeDrivers(limit: Any) = PultRequests.request(RequestType.GET_FREE_DRIVERS, "lim" to limit)

    /**
     * Each member forwards to PultRequests.ShiftSettingsApi and gives identical requests.
     */
    object ShiftSettingsApi {
        fun closeShift() = PultRequests.ShiftSettingsApi.closeShift()

        fun getSelectionSettings() = PultRequests.ShiftSettingsApi.getSelectionSettings()

        fun updateSelectionSettings(summary: String, radius: Int, force: Boolean) =
            PultRequests.ShiftSettingsApi.updateSelectionSettings(summary, radius, force)
    }

    /**
     * setSelectionSettings uses the same RequestType as updateSelectionSettings but sends ac, dd
     * and pos instead of f.
     */
    object ShiftSettings {
        fun getSelectionSettings() = PultRequests.ShiftSettingsApi.getSelectionSettings()

        /**
         * Both booleans go as 1 or 0, and a null position is omitted.
         */
        fun setSelectionSettings(summary: String, radius: Int, autoCall: Boolean, doorToDoor: Boolean, position: Any?) =
            PultRequests.request(RequestType.SET_SELECTION_SETTINGS, "s" to summary, "r" to radius, "ac" to autoCall, "dd" to doorToDoor, "pos" to position)
    }

    /**
     * getOrder takes the id as a String; the phones call sends no fields.
     */
    object OrderApi {
        fun getOrder(orderId: String) = PultRequests.request(RequestType.GET_ORDER, "id" to orderId)

        fun getPhonesDepartments() = PultRequests.PultApi.getPhonesDepartments()
    }

    /** The driver's own orders: their price, creating and editing (see PultRequestsExt.kt). */
    object OrderPriceApi

    /**
     * The parkings are posted as one preformatted string in p.
     */
    object ParkingApi {
        fun getOrderParking(orderId: Long) = PultRequests.request(RequestType.GET_ORDER_PARKING, "id" to orderId)

        fun setOrderParking(orderId: Long, parkings: String) = PultRequests.request(RequestType.SET_ORDER_PARKING, "id" to orderId, "p" to parkings)
    }

    /**
     * Each payment call sends its amount and id fields as text; a null cardId leaves card out of
     * the refill.
     */
    object PaymentsApi {
        fun getPaymentsList() = PultRequests.request(RequestType.GET_PAYMENTS_LIST)

        fun addPaymentCard() = PultRequests.request(RequestType.ADD_PAYMENT_CARD)

        fun removePaymentCard(cardId: Any) = PultRequests.request(RequestType.REMOVE_PAYMENT_CARD, "card" to cardId)

        fun refillBalance(amount: Any, cardId: Any?, randId: Any) =
            PultRequests.request(RequestType.REFILL_BALANCE, "amt" to amount, "card" to cardId, "rand" to randId)

        fun refillBalanceByUrl(amount: Any, randId: Any) = PultRequests.request(RequestType.REFILL_BALANCE_BY_URL, "amt" to amount, "rand" to randId)

        fun expayWithdraw(sum: Any, randId: Any) = PultRequests.request(RequestType.EXPAY_WITHDRAW, "sum" to sum, "rand" to randId)

        fun withdrawSenim(amount: Any, phone: String) = PultRequests.request(RequestType.PAYMENTS_WITHDRAW_SENIM, "amt" to amount, "ph" to phone)

        fun changeBlockPayment(orderId: Long, block: Any, serviceId: Any?) =
            PultRequests.request(RequestType.CHANGE_BLOCK_PAYMENT, "id" to orderId, "block" to block, "svc" to serviceId)
    }

    /**
     * The amount and phone go as ph and amt.
     */
    object MoneyToClientApi {
        fun sendMoneyToClient(amount: Any, phone: String) = PultRequests.request(RequestType.SEND_MONEY_TO_CLIENT, "amt" to amount, "ph" to phone)
    }

    /**
     * byAp is sent as ap=1 or ap=0.
     */
    object StatApi {
        fun addStat(seconds: Long, byAp: Boolean, orderId: Long) =
            PultRequests.request(RequestType.ADD_STAT, "secs" to seconds, "ap" to byAp, "id" to orderId)
    }

    object ImageApi {
        /** Multipart upload of a screen shot of the driver's app. */
        fun uploadDriverImage(file: File, driverImgCode: String, driverId: Any, imgId: String): EncryptedRequest {
            // Built without crypto, with the text fields first.
            val request = PultRequests.request(RequestType.UPLOAD_DRIVER_IMAGE, "code" to driverImgCode, "id_dr" to driverId, "img" to imgId,
                encryption = ApiRequest.Encryption.NONE)
            // The file is added to the request's body after creation, so it follows code, id_dr
            // and img.
            request.body.addFile("file", file, "image/jpeg".toMediaType())
            return request
        }
    }

    /**
     * Sends the phone, the SMS code and the Diffie-Hellman g, p and A values.
     */
    object PultUtApi {
        /** The registration key exchange; plain, the key does not exist yet. */
        fun generateCryptoKeys(phone: String, smsCode: String, g: String, p: String, a: String) =
            PultRequests.http(RequestType.UT_GENERATE_CRYPTO_KEYS, "phone" to phone, "code" to smsCode,
                "g" to g, "p" to p, "A" to a, encryption = ApiRequest.Encryption.NONE)
    }

    /**
     * Exposes the top-level Requests object under Api.
     */
    val Requests = unnamed.Requests

    object GeozoneApi {
        /**
         * Points at Requests.ButtonBuilder.
         */
        val buttonBuilder = unnamed.Requests.ButtonBuilder
    }

    /**
     * Builds a plain ApiRequest and converts it at once to an OkHttp Request with toRequest(null).
     */
    object FuelCardApi {
        /** Dynamic discount code of a fuel card, asked of the server with the card service's client credentials. */
        fun buildDynamicCodeRequest(deviceId: String, clientId: String, clientSecret: String): Request =
            PultRequests.http(RequestType.PTK_DYNAMIC_CODE, "dev" to deviceId, "client_id" to clientId, "client_secret" to clientSecret,
                encryption = ApiRequest.Encryption.NONE).toRequest(null)
    }
}

/** Address search and the pool order operations. */
object Requests {
    /** Geozone button: the mode, with the zone's points when it has them (see PultRequestsGeozone.kt). */
    object ButtonBuilder

    /**
     * The position is split into X and Y, and trans_id is sent with it.
     */
    fun findClosestAddress(position: GeoPoint, transId: Long) =
        PultRequests.request(RequestType.FIND_CLOSEST_ADDRESS, "X" to position.latitude, "Y" to position.longitude, "trans_id" to transId)

    /**
     * A null city is omitted; limit and offset go as their text.
     */
    fun searchObjects(query: String, mode: String, city: Any?, limit: Int, offset: Int, transId: Long) =
        PultRequests.request(RequestType.SEARCH_OBJECTS, "q" to query, "mode" to mode, "city" to city, "lim" to limit, "off" to offset, "trans_id" to transId)

    /**
     * A null user is omitted.
     */
    fun searchBuildings(query: String, hwId: Any, user: Any?, transId: Long) =
        PultRequests.request(RequestType.SEARCH_BUILDINGS, "q" to query, "hwid" to hwId, "user" to user, "trans_id" to transId)

    /**
     * Same RequestType as PultRequests.OrderApi.confirmHotOrder, with an extra accel field that is
     * dropped when null.
     */
    fun confirmHotOrder(orderId: Long, updateVersion: Any?, acceptOrderHash: String?, accelerationPrice: Any?) =
        PultRequests.request(RequestType.CONFIRM_HOT_ORDER, "id" to orderId, "up_v" to updateVersion, "hash" to acceptOrderHash, "accel" to accelerationPrice)

    /**
     * Sends the same fields as confirmHotOrder under a different RequestType.
     */
    fun confirmOpenOrder(orderId: Long, acceptOrderHash: String?, updateVersion: Any?, accelerationPrice: Any?) =
        PultRequests.request(RequestType.CONFIRM_OPEN_ORDER, "id" to orderId, "hash" to acceptOrderHash, "up_v" to updateVersion, "accel" to accelerationPrice)

    /**
     * Shares its fields with setBookingCheck; only the RequestType differs, and null pend or accel
     * is omitted.
     */
    fun bookOrderFromPool(orderId: Long, updateVersion: Any?, acceptOrderHash: String?, pendingMinutes: Any?, accelerationPrice: Any?) =
        PultRequests.request(RequestType.BOOK_ORDER_FROM_POOL, "id" to orderId, "up_v" to updateVersion, "hash" to acceptOrderHash,
            "pend" to pendingMinutes, "accel" to accelerationPrice)

    fun setBookingCheck(orderId: Long, updateVersion: Any?, acceptOrderHash: String?, pendingMinutes: Any?, accelerationPrice: Any?) =
        PultRequests.request(RequestType.SET_BOOKING_CHECK, "id" to orderId, "up_v" to updateVersion, "hash" to acceptOrderHash,
            "pend" to pendingMinutes, "accel" to accelerationPrice)

    /**
     * Sends only the order id.
     */
    fun deleteBookingCheck(orderId: Long) = PultRequests.request(RequestType.DELETE_BOOKING_CHECK, "id" to orderId)

    /**
     * Carries no fields of its own.
     */
    fun cancelBook() = PultRequests.request(RequestType.CANCEL_BOOK)

    /**
     * The price is sent as its text.
     */
    fun setAcceleration(orderId: Long, price: Any) = PultRequests.request(RequestType.SET_ACCELERATION, "id" to orderId, "price" to price)

    /**
     * Same RequestType as PultRequests.OrderApi.bookConfirm but also sends ok and chk as 1 or 0,
     * plus accel when it is not null.
     */
    fun bookConfirm(orderId: Long, updateVersion: Any?, acceptOrderHash: String?, confirm: Boolean, checklist: Boolean, accelerationPrice: Any?) =
        PultRequests.request(RequestType.BOOK_CONFIRM, "id" to orderId, "up_v" to updateVersion, "hash" to acceptOrderHash,
            "ok" to confirm, "chk" to checklist, "accel" to accelerationPrice)

    /**
     * Unlike PultRequests.OrderApi.getOrders this sends a from and to range and never coordinates;
     * bits are comma-joined the same way.
     */
    object OrderApi {
        fun getOrdersByTypes(orderTypes: Array<OrderType>, from: String, to: String) =
            PultRequests.request(RequestType.PULT_GET_ORDERS, "types" to orderTypes.map { it.bit }, "from" to from, "to" to to)
    }
}
