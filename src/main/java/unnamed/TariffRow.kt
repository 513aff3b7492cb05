package unnamed

/** One time band of a rate table: from hh:mm to hh:mm, the cost in kopeks and its multiplier. */
class TariffRow(
    val fromH: Int,
    val fromM: Int,
    val toH: Int,
    val toM: Int,
    val costKopeks: Int,
    val multiplier: Double
)
