/*
 * Stores SEGMENT_SIZE channel cells in one AtomicReferenceArray, with each cell's element and
 * state side by side. Elements are written with lazySet, while state changes go through volatile
 * set, compareAndSet or getAndSet. tryResumeSlot compares a cell's global index with the channel's
 * sender and receiver counters to decide whether a waiter should be resumed, then marks the state
 * and clears the element. Cancellation and undelivered-element handling both go through it.
 */
package unnamed

import java.util.concurrent.atomic.AtomicReferenceArray
import kotlin.coroutines.CoroutineContext

internal class ChannelSegment<E>(
    id: Long,
    prev: ChannelSegment<E>?,
    private val _channel: Channel<E>?,
    pointers: Int
) : SegmentBase<ChannelSegment<E>>(id, prev, pointers) {
    /**
     * Holds twice SEGMENT_SIZE entries: the element of cell i is at 2i and its state at 2i+1, so
     * cell 3 uses entries 6 and 7.
     */
    val slots =
        AtomicReferenceArray<Any?>(SEGMENT_SIZE * 2)

    val channel: Channel<E>
        get() = _channel!!

    fun getElement(index: Int) = slots[index * 2] as E
    fun getState(index: Int) = slots[index * 2 + 1]

    fun setElement(index: Int, element: E) = lazySetElement(index, element)
    fun lazySetElement(index: Int, value: Any?) {
        slots.lazySet(index * 2, value)
    }

    fun setState(index: Int, value: Any?) {
        slots[index * 2 + 1] = value
    }

    fun casState(index: Int, from: Any?, to: Any?) =
        slots.compareAndSet(index * 2 + 1, from, to)

    fun getAndSetState(index: Int, update: Any?) =
        slots.getAndSet(index * 2 + 1, update)

    fun clearElement(index: Int) = lazySetElement(index, null)

    fun tryResumeSlot(index: Int): Boolean {
        // The counters are read once, before the loop, so retries compare against these snapshots
        // rather than fresh values.
        val globalIndex = segmentId * SEGMENT_SIZE + index
        val currentSendersCounter = channel.sendersCounter
        val currentReceiversCounter = channel.receiversCounter
        while (true) {
            when (val currentState = getState(index)) {
                is SegmentListener<*>, is WaiterHolder<*> -> {
                    // Example: global index 69 with senders at 70 and receivers at 69 wakes a
                    // receiver, and swapping the counters wakes a sender. If both counters are
                    // above 69, or neither is, nobody is woken.
                    val wakeReceiver =
                        globalIndex < currentSendersCounter && globalIndex >= currentReceiversCounter
                    val wakeSender =
                        globalIndex < currentReceiversCounter && globalIndex >= currentSendersCounter
                    if (wakeReceiver || wakeSender) {
                        // A failed compare-and-set means the state changed in the meantime, so the
                        // loop rereads it.
                        val hasPromise = slots.compareAndSet(
                            index * 2 + 1,
                            currentState,
                            (if (wakeReceiver) resumeReceiver() else resumeSender())
                        )
                        if (hasPromise) {
                            clearElement(index)
                            // The flag passed is wakeSender, so the receive counter advances only
                            // after a sender was resumed here.
                            completeSlot(index, wakeSender)
                            return true
                        }
                    } else {
                        // The counters place this cell on neither side, so the element is dropped
                        // and the cell counts as handled.
                        clearElement(index)
                        return true
                    }
                }

                resumeReceiver(), resumeSender() -> {
                    clearElement(index)
                    return true
                }

                // The slot is still changing; read it again
                interruptedSend(), interruptedReceive() -> continue

                // Received, closed or failed cells return false, so handleUndeliveredElement skips
                // delivery.
                doneReceive(), CLOSED -> return false

                failed() -> {
                    return false
                }

                else -> error("unexpected state: $currentState")
            }
        }
    }

    fun completeSlot(index: Int, receiver: Boolean) {
        if (receiver) {
            channel.advanceReceiveCounter(segmentId * SEGMENT_SIZE + index)
        }

        release()
    }

    /**
     * The element is read first because tryResumeSlot clears it. It is delivered only if the slot
     * was handled, and the channel must have a non-null handler.
     */
    fun handleUndeliveredElement(index: Int, context: CoroutineContext) {
        val element = getElement(index)
        val handled = tryResumeSlot(index)
        if (handled) {
            channel.onUndeliveredElement!!.deliverUndelivered(element, context)
        }
    }

    fun takeElement(index: Int): E {
        val element = getElement(index)
        clearElement(index)
        return element
    }

    override val maxSlots: Int
        get() = SEGMENT_SIZE

    /**
     * The cause is not used; the slot is resolved by tryResumeSlot's counter checks.
     */
    override fun onSlotCancelled(index: Int, cause: Throwable?) {
        tryResumeSlot(index)
    }
}
