package unnamed

/**
 * What the coordinates replies and messages tell that the driver's state (WorkStatusManager,
 * DriverState) does not keep: the destination of the last changed order, the server's auction mode
 * ("aa" 18), the send rates ("srate") and the auto modes ("do" bits with the local settings).
 */
object AppContainer {
    @Volatile
    var outAddress: String? = null
        private set

    fun setOutAddress(address: String) {
        outAddress = address
    }

    object AuctionState {
        @Volatile
        var enabled = false
            private set

        fun setEnabled(value: Boolean) {
            enabled = value
        }
    }

    /** Coordinates sends per interval over TCP and over HTTP; -1 when the server sent none. */
    object SendRates {
        @Volatile
        var tcp = -1
            private set
        @Volatile
        var http = -1
            private set

        fun update(tcp: Int, http: Int) {
            this.tcp = tcp
            this.http = http
        }
    }

    object AutoModes {
        @Volatile
        var ordersAllowed = false
            private set
        @Volatile
        var buttonAllowed = false
            private set
        @Volatile
        var ordersActive = false
            private set
        @Volatile
        var buttonActive = false
            private set

        fun setAllowed(orders: Boolean, button: Boolean) {
            ordersAllowed = orders
            buttonAllowed = button
        }

        fun setActive(orders: Boolean, button: Boolean) {
            ordersActive = orders
            buttonActive = button
        }
    }
}
