package unnamed

/**
 * The open orders pool was switched on for the driver: the coordinates reply's "ap_open", told to
 * the processing service as a Status2.
 */
typealias PoolActivatedResponse = Status2
