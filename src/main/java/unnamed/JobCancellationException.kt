/*
 * A cancellation exception that carries the component it concerns and records no stack trace. Two
 * instances are equal when their message, job and cause match, and hashCode combines the same
 * three values.
 */
package unnamed

import java.util.concurrent.CancellationException

class JobCancellationException(message: String?, cause: Throwable?, @JvmField @Transient val job: ComponentParent)
    : CancellationException(message) {

    init {
        // The super constructor takes only a message, so a cause is attached here only when one is
        // given.
        if (cause != null) initCause(cause)
    }

    override fun fillInStackTrace(): Throwable {
        stackTrace = emptyArray()
        return this
    }

    override fun equals(other: Any?): Boolean =
            other === this ||
                    other is JobCancellationException &&
                    other.message == message &&
                    other.job == job &&
                    other.cause == cause

    override fun hashCode(): Int =
            ((message?.hashCode() ?: 0) * 31 + job.hashCode()) * 31 + (cause?.hashCode() ?: 0)

    override fun toString(): String =
            super.toString() + "; job=" + job
}
