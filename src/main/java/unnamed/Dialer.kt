package unnamed

/** Calling and phone digits, as some classes name [PhoneUtils]. */
typealias Dialer = PhoneUtils
