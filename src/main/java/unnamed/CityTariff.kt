package unnamed

/** The paid-waiting tariff of one city and car class (GET_PULT_PAY_WAITING_TARIFFS). */
class CityTariff(
    val city: Int,
    val autoType: Int,
    freeMinutes: Int,
    freeMinutesShortDistance: Int,
    freeMinutesAirport: Int,
    minutePrice: Double
) : WaitingTariff(freeMinutes, freeMinutesShortDistance, freeMinutesAirport, minutePrice)
