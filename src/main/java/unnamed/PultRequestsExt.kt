package unnamed

import android.content.Context

/** Address of the driver's photo of the given size, by the photo code the server gave (DRIVER_IMG_CODE). */
fun PultRequests.ImageApi.getDriverImageUrl(context: Context, size: PultRequests.ImageApi.ImageSize): String =
    RequestType.DRIVER_IMAGE.path + "?s=" + size.code + "&code=" + AppSettings.SettingsAccess.getString("DRIVER_IMG_CODE", "")

fun Requests.ButtonBuilder.build(status: GeozoneMode.GeozoneStatus, points: String? = null) =
    PultRequests.request(RequestType.SET_GEOZONE_BUTTON, "mode" to status.mode, "pts" to points)

fun Requests.ButtonBuilder.buildWithGeozone(status: GeozoneMode.GeozoneStatus, json: String) = build(status, json)

/** The order's points ("lat:lon;…") and their names as chosen, with the house (';'-separated). */
private fun route(addresses: List<DriverHome>): Array<Pair<String, Any?>> = arrayOf(
    "pts" to PultRequests.points(addresses.map { it.location }),
    "adr" to addresses.joinToString(";") { listOfNotNull(it.labelText, it.getBuilding()?.house).joinToString(", ") })

/** Car type, requirements and the two payment methods. */
private fun terms(state: OrderState): Array<Pair<String, Any?>> = arrayOf(
    "ta" to state.getTariffId(), "opts" to state.getOptions(),
    "p1" to state.getPaymentType().internalId, "p2" to state.getPaymentType2().internalId)

fun Api.OrderPriceApi.calculatePrice(state: OrderState, addresses: List<DriverHome>, requestId: Int, useTaximeter: Boolean, taximeterByA: Boolean) =
    PultRequests.request(RequestType.CALCULATE_PRICE, *route(addresses), *terms(state),
        "trans_id" to requestId, "taxim" to useTaximeter, "by_a" to taximeterByA)

fun Api.OrderPriceApi.calculateEditPrice(state: OrderState, addresses: List<DriverHome>, orderId: Long, updateVersion: Int, changes: Long,
                                         requestId: Int, useTaximeter: Boolean, taximeterByA: Boolean, serviceId: Any?) =
    PultRequests.request(RequestType.CALCULATE_EDIT_PRICE, *route(addresses), *terms(state), "id" to orderId, "up_v" to updateVersion,
        "changes" to changes, "trans_id" to requestId, "taxim" to useTaximeter, "by_a" to taximeterByA, "svc" to serviceId)

/** The client's phone goes as "client_phone": "phone" is the driver's login on every request. */
fun Api.OrderPriceApi.createOrder(clientPhone: String, state: OrderState, addresses: List<DriverHome>, prices: PriceCache, taximeterByA: Boolean): EncryptedRequest {
    val quote = prices.getCarPrice(state.getTariffId())
    return PultRequests.request(RequestType.CREATE_ORDER, "client_phone" to clientPhone, *route(addresses), *terms(state),
        "price" to (quote?.price ?: state.getPrice()), "hash" to quote?.hash, "calc_id" to prices.lastIndex, "by_a" to taximeterByA)
}

/** price1 and price2: the shares of the first and second payment method. */
fun Api.OrderPriceApi.editOrder(state: OrderState, addresses: List<DriverHome>, price1: Int, price2: Int, priceToken: String,
                                orderId: Long, updateVersion: Int, changes: Long, calculationId: Int) =
    PultRequests.request(RequestType.EDIT_ORDER, *route(addresses), *terms(state), "c1" to price1, "c2" to price2, "token" to priceToken,
        "id" to orderId, "up_v" to updateVersion, "changes" to changes, "calc_id" to calculationId)
