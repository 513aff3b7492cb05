package unnamed

/** Finishes the handle when the continuation it is attached to is cancelled ([attachHandle]). */
class CallbackOnCancel(private val handle: BaseCallback) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) = handle.onFinished()

    override fun toString(): String = "CallbackOnCancel[$handle]"
}
