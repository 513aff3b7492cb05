/*
 * Keeps a binary min-heap in an array. Each element records its own slot (index) and its heap
 * (relation), so a known element can be removed in log time without a search. add puts the node at
 * the end and sifts it up. removeAt moves the last element into the freed slot and sifts it up or
 * down, and swap keeps every moved node's index equal to its slot. remove, peek and poll lock the
 * heap, while add and the sift and swap helpers take no lock.
 */
package unnamed

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater
import kotlin.jvm.Volatile

/**
 * Simple MinHeap with (log n)-time removal operation.
 */
@Suppress("RedundantVisibilityModifier")
public class IndexedMinHeap<T> where T : RelationHolder, T : Comparable<T> {

	@Volatile
	private var _size = 0

	public var items: Array<T?>? = null

	public val size: Int
		get() = sizeUpdater.get(this)

	public val isEmpty: Boolean get() = size == 0

	@PublishedApi
	internal fun add(node: T) {
		node.relation = this
		val items = ensureCapacity()
		val index = size
		setSize(index + 1)
		items[index] = node
		node.index = index
		siftUp(index)
	}

	/**
	 * Allocates four slots on first use and doubles the array once every slot is taken, e.g. size
	 * 4 in a 4-slot array grows it to 8. add calls this before raising the size.
	 */
	public fun ensureCapacity(): Array<T?> {
		var items = items
		if (items == null) {
			@Suppress("UNCHECKED_CAST")
			items = arrayOfNulls<RelationHolder>(4) as Array<T?>
			this.items = items
		} else if (size >= items.size) {
			items = items.copyOf(size * 2)
			this.items = items
		}
		return items
	}

	public fun remove(node: T): Boolean {
		synchronized(this) {
			// A null relation means the node sits in no heap, because removeAt clears it and sets
			// index to -1.
			if (node.relation == null) {
				return false
			}
			val oldIndex = node.index
			removeAt(oldIndex)
			return true
		}
	}

	@PublishedApi
	internal fun removeAt(index: Int): T {
		val items = this.items!!
		setSize(size - 1)

		// Size was already lowered, so index == size means the last slot is removed and nothing
		// moves. Otherwise the last element fills the hole, e.g. removing slot 1 of five items
		// swaps slots 1 and 4. It then goes up if it is smaller than its new parent and down
		// otherwise.
		if (index < size) {
			swap(index, size)
			val parent = (index - 1) / 2
			if (index > 0 && items[index]!! < items[parent]!!) {
				swap(index, parent)
				siftUp(parent)
			} else {
				siftDown(index)
			}
		}

		val removedItem = items[size]!!
		removedItem.relation = null
		removedItem.index = -1
		items[size] = null
		return removedItem
	}

	public fun peek(): T? = synchronized(this) { peekUnlocked() }

	@PublishedApi
	internal fun peekUnlocked(): T? = items?.get(0)

	public fun poll(): T? = synchronized(this) {
		if (size > 0) {
			removeAt(0)
		} else {
			null
		}
	}

	public fun siftUp(index: Int) {
		var i = index
		while (i > 0) {
			val ai = items!!
			val parent = (i - 1) / 2
			if (ai[parent]!! <= ai[i]!!) {
				break
			}
			swap(i, parent)
			i = parent
		}
	}

	public fun siftDown(index: Int) {
		var i = index
		while (true) {
			var child = 2 * i + 1
			if (child >= size) {
				break
			}

			val ai = items!!
			if (child + 1 < size && ai[child + 1]!! < ai[child]!!) {
				child++
			}

			if (ai[i]!! <= ai[child]!!) {
				break
			}

			swap(i, child)
			i = child
		}
	}

	public fun swap(i: Int, j: Int) {
		val ai = items!!
		val a = ai[j]!!
		val b = ai[i]!!
		ai[i] = a
		ai[j] = b
		a.index = i
		b.index = j
	}

	public fun setSize(value: Int) = sizeUpdater.set(this, value)

	public companion object {
		@JvmField
		public val sizeUpdater: AtomicIntegerFieldUpdater<IndexedMinHeap<*>> = AtomicIntegerFieldUpdater.newUpdater(
				IndexedMinHeap::class.java, "_size")
	}
}
