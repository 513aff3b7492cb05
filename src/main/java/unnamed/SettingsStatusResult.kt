/*
 * Response pairing OrderSettings and autoId with the status code given to BaseResponse.
 */
package unnamed

class SettingsStatusResult(
    val settings: OrderSettings,
    val autoId: Int,
    statusCode: Int
) : BaseResponse(statusCode) {
}
