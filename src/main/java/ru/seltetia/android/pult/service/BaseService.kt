package ru.seltetia.android.pult.service

import java.io.IOException
import org.json.JSONObject
import unnamed.AppDatabase.TemporaryCategory
import unnamed.BaseResponse
import unnamed.EncryptedRequest
import unnamed.RequestType
import unnamed.TariffData.PayWaitingTariffs
import unnamed.TransactionCallbacks
import unnamed.logDebug

class BaseService {

    private inner class TicketSendCallback(
        private val ticketId: Long,
        private val attempt: Int
    ) : (JSONObject) -> Unit {
        override fun invoke(response: JSONObject) {
            // Only status 1 counts as sent. A missing status reads as 0 through optInt and is
            // logged as unsent, with the attempt count raised by one.
            if (response.optInt("status") != 1) {
                logTicketNotSent(ticketId, attempt + 1)
            } else {
                // Removing the id from DIDNT_SEND_TICKETS marks the ticket as delivered.
                TemporaryCategory.remove(
                    TemporaryCategory.DIDNT_SEND_TICKETS,
                    ticketId.toString())
                logDebug(TAG, "ticket OK")
            }
        }
    }

    /**
     * A transport failure is treated the same as a non-1 status.
     */
    private inner class TicketSendFailureCallback(
        private val ticketId: Long,
        private val attempt: Int
    ) : (EncryptedRequest, IOException?) -> Unit {
        override fun invoke(request: EncryptedRequest, exception: IOException?) {
            logTicketNotSent(ticketId, attempt + 1)
        }
    }

    /**
     * A response clears both flags. An error clears only settingsReloading, so timeChanged stays
     * set until a reload succeeds.
     */
    private inner class RequestStateListener : TransactionCallbacks.TransactionCallback {
        override fun onResponse(type: RequestType, response: BaseResponse) {
            timeChanged.set(false)
            settingsReloading.set(false)
        }

        override fun onError(type: RequestType) {
            settingsReloading.set(false)
        }
    }

    private inner class TicketStatusCallback : (JSONObject) -> Unit {
        override fun invoke(response: JSONObject) {
            // The timestamp and the flag are updated before the tariffs are parsed.
            lastPayWaitingReload = System.currentTimeMillis()
            payWaitingReloading.set(false)
            PayWaitingTariffs.setTariffs(response)
        }
    }

    private inner class StatusFailureCallback : (EncryptedRequest, IOException?) -> Unit {
        /**
         * Clearing the flag lets a later reload start, while lastPayWaitingReload stays unchanged.
         */
        override fun invoke(request: EncryptedRequest, exception: IOException?) {
            payWaitingReloading.set(false)
        }
    }
}
