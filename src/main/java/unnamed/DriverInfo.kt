/*
 * Holds a driver's profile: names, balance, vehicle, park, terminal credentials, franchise terms,
 * phones and permits. The response status is passed on to BaseResponse.
 */
package unnamed

class DriverInfo(
    val surname: String,
    val name: String,
    val patronymic: String,
    val fullName: String,
    val balance: Int,
    val imageUrl: String,
    val typeAutoId: Int,
    val imageCode: String,
    val autoNumber: String,
    val autoMarka: String,
    val autoModel: String,
    val autoColumn: String,
    val autoParkName: String,
    val idCompanyTerminal: Int,
    val terminalLogin: String,
    val terminalPass: String,
    val franchName: String,
    val franchPercent: Double,
    val franchFix: Int,
    val franchRatingEn: Boolean,
    val franchRating: Float,
    val phone: String,
    val additionalPhones: List<String>,
    val hobby: String,
    val uniqueNick: String,
    val driverLcPass: String,
    val driverPermits: String,
    status: Int
) : BaseResponse(status) {
    /**
     * Method-style accessors that return the same values as the fullName and imageCode properties.
     */
    fun fullName(): String = fullName
    fun imageCode(): String = imageCode
}
