/*
 * Carries a QrCode together with the status passed to BaseResponse.
 */
package unnamed

import unnamed.OrderPoolData.QrCode

class ErrorCodeException(val code: QrCode, status: Int) : BaseResponse(status)
