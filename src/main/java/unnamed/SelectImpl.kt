/*
 * Coordinates one select operation through a single atomic state field. The state holds an initial
 * marker, a list of clause objects registered early, a waiting CancellableContinuation, a chosen
 * SelectClause, or the done or cancelled marker. trySelect drives the transitions with
 * compare-and-set retry loops and returns an Int code, which complete and selectResult translate.
 * onCancel moves the state to cancelled and disposes the registered clauses.
 */
package unnamed

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
import kotlin.coroutines.CoroutineContext

@PublishedApi
internal open class SelectImpl<R> : AbstractHolderBase(), SelectInstance<R>, SegmentListener {
    public override lateinit var context: CoroutineContext
    public var clauses: List<SelectClause<R>>? = null
    public var disposableHandle: Any? = null
    public var segmentIndex: Int = 0
    public var result: Any? = null

    public override fun onSegmentChanged(segment: SegmentBase<*>, index: Int) {
        this.disposableHandle = segment
        this.segmentIndex = index
    }

    @Volatile
    private var state: Any? = initialState()
    override fun onCancel(cause: Throwable?) {
    // Once done, cancellation is ignored. Any other state is swapped for the cancelled marker,
    // retrying if another thread changed it first.
    loop@ while (true) { // lock-free loop on state
        val state = STATE_UPDATER.get(this)
        when {
            state === doneState() -> return
            STATE_UPDATER.compareAndSet(this, state, cancelledState()) -> break@loop
        }
    }
        val clauses = clauses ?: return
        clauses.forEach { it.dispose() }
        result = cancelledResult()
        // Clearing clauses after disposal makes a repeated onCancel skip disposal.
        this.clauses = null
    }

    public fun findClause(clauseObject: Any): SelectClause<R>? {
        val clauses = clauses ?: return null
        return clauses.find { it.clauseObject === clauseObject } ?:
                throw IllegalStateException("Clause with object $clauseObject is not found")
    }

    @Suppress("UNCHECKED_CAST")
    public fun trySelect(clauseObject: Any, internalResult: Any?): Int {
        while (true) { // lock-free loop on state
            val state = STATE_UPDATER.get(this)
            when {
                state is CancellableContinuation<*> -> {
                    // While clauses is still null, the loop re-reads state. A clause list without
                    // a matching object throws instead.
                    val clause = findClause(clauseObject) ?: continue
                    val onCancellation = clause.getOnCancellation(this@SelectImpl, internalResult)
                    // The winning compare-and-set fixes this clause as the chosen one. result is
                    // set before resuming and cleared if the resume fails, which yields 2 instead
                    // of 0.
                    if (STATE_UPDATER.compareAndSet(this, state, clause)) {
                        result = internalResult
                        if (tryResumeCancellable(state as CancellableContinuation<R>, onCancellation)) return 0
                        result = null
                        return 2
                    }
                }
                // Once a clause is chosen or the select is done, every later attempt gets 3.
                state == doneState() || state is SelectClause<*> -> {
                    return 3
                }
                state == cancelledState() -> {
                    return 2
                }
                state == initialState() -> {
                    // Before anyone waits, clause objects are queued and 1 is returned. plus
                    // builds a new list each time, so the compare-and-set compares against the old
                    // list.
                    if (STATE_UPDATER.compareAndSet(this, state, listOf(clauseObject))) return 1
                }
                state is List<*> -> {
                    if (STATE_UPDATER.compareAndSet(this, state, (state as List<Any?>) + clauseObject)) return 1
                }
                else -> throw IllegalStateException("Unexpected state: $state")
            }
        }
    }
    /**
     * True only when the waiter was resumed with this result.
     */
    public override fun complete(clauseObject: Any, result: Any?): Boolean =
            trySelect(clauseObject, result) == 0

    /**
     * Shares the field written by onSegmentChanged, so whichever call comes last wins.
     */
    public override fun setDisposableHandle(disposableHandle: BaseCallback) {
        this.disposableHandle = disposableHandle
    }

    public fun selectResult(clauseObject: Any, result: Any?): SelectResult =
            trySelect(clauseObject, result).toSelectResult()

    class SelectClause<R>(clauseObject: Any?) {
        @JvmField
        public var clauseObject: Any? = clauseObject
        public var argument: Any? = null
        @JvmField
        public var onCancellation: ((SelectInstance<*>, Any?, Any?) -> ((Throwable) -> Unit)?)? = null
        @JvmField
        public var segment: Any? = null
        @JvmField
        public var index: Int = 0
        public fun dispose() {
            when (val segment = this@SelectClause.segment) {
                is SegmentBase<*> -> segment.onSlotCancelled(this@SelectClause.index, null)
                is BaseCallback -> segment.onFinished()
                else -> {}
            }
        }

        public fun getOnCancellation(select: SelectInstance<*>, internalResult: Any?): ((Throwable) -> Unit)? {
            return this@SelectClause.onCancellation?.invoke(select, this@SelectClause.argument, internalResult)
        }
    }

    /**
     * A non-null argument that is not a Throwable fails the cast with ClassCastException.
     */
    public override fun invoke(o: Any?) = onCancel(o as Throwable?)
    companion object {
        private val STATE_UPDATER = AtomicReferenceFieldUpdater.newUpdater(SelectImpl::class.java, Any::class.java, "state")
    }
}
