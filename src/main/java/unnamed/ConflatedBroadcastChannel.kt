package unnamed

@Deprecated(
    message = "ConflatedBroadcastChannel is deprecated in the favour of SharedFlow and is no longer supported",
    level = DeprecationLevel.WARNING
)
class ConflatedBroadcastChannel<E> internal constructor(
    private val broadcast: BroadcastBuffer<E>
) {

    /**
     * The no-argument constructor builds its buffer with -1, and send only forwards to that
     * buffer.
     */
    constructor() : this(BroadcastBuffer(-1))

    suspend fun send(element: E) {
        broadcast.send(element)
    }
}
