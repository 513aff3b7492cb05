package unnamed

/**
 * Result of a channel operation: either a plain value or a [Closed] holder carrying the cause.
 */
@JvmInline
value class ChannelResult<out T>
@PublishedApi internal constructor(
    @PublishedApi internal val holder: Any?
) {
    companion object Factory {
        /**
         * failed is one shared instance. Closed extends Failed, so a check for Failed also matches
         * closed results.
         */
        @JvmField
        val failed = Failed()

        /**
         * Returns an instance that represents a successful operation with the given [value].
         */
        fun <E> success(value: E): ChannelResult<E> = ChannelResult(value)

        /**
         * Returns an instance that represents a closed channel result with the given [cause].
         */
        fun <E> closed(cause: Throwable?): ChannelResult<E> = ChannelResult(Closed(cause))
    }

    /**
     * Holder of a closed channel's cause; equal to another [Closed] with an equal cause.
     */
    class Closed(@JvmField val cause: Throwable?) : Failed() {
        /**
         * Two Closed results are equal when their causes are equal, including when both causes are
         * null.
         */
        override fun equals(other: Any?): Boolean = other is Closed && cause == other.cause
        /**
         * This hash agrees with equals, and a null cause hashes to 0.
         */
        override fun hashCode(): Int = cause?.hashCode() ?: 0
        override fun toString(): String = "Closed($cause)"
    }

    /**
     * A failed operation.
     */
    open class Failed {
        override fun toString(): String = "Failed"
    }


    /**
     * Returns a string representation of the held [Closed] instance or of the held value.
     */
    override fun toString(): String =
        when (holder) {
            is Closed -> holder.toString()
            else -> "Value($holder)"
        }
}
