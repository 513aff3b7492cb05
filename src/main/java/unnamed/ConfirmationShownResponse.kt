package unnamed

/**
 * An order confirmation screen was shown (or closed) for the order: the presenters tell the
 * processing service so with an OrderConfirmation.
 */
typealias ConfirmationShownResponse = OrderConfirmation

val OrderConfirmation.isShown: Boolean get() = confirmationShown
