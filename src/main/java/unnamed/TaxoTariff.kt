package unnamed

/**
 * All fields are var, so a tariff can be changed in place after construction.
 */
class TaxoTariff(
    /**
     * Бесплатное время ожидания в минутах
     */
    var freeWaitMin: Double,
    /**
     * Цена за 1 минуту ожидания
     */
    var priceWaitMin: Double,
    /**
     * Цена за километр проезда
     */
    var priceKm: Double,
    /**
     * Цена за минуту в пути
     */
    var priceMin: Double,
    var price: Double,
    var fixed: String)
