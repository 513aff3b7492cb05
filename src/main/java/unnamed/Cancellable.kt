package unnamed

/** A piece of work that [BackCallback] can cancel together with the others it holds. */
fun interface Cancellable {
    fun cancel()
}
