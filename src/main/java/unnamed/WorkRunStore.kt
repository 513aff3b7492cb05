/*
 * Thread-safe registry that maps each generational work id to a single holder, with every access
 * guarded by one lock.
 */
package unnamed

internal class WorkRunStore() {
    private val lock = Any()
    private val runs = LinkedHashMap<WorkGenerationalId, IdHolder>()

    operator fun contains(id: WorkGenerationalId) =
            synchronized(lock) {
                runs.containsKey(id)
            }

    fun remove(id: WorkGenerationalId) =
            synchronized(lock) {
                runs.remove(id)
            }

    fun removeAllByWorkSpecId(workSpecId: String) =
            synchronized(lock) {
                val result = LinkedHashMap<WorkGenerationalId, IdHolder>()
                // Collects every generation of the given spec, removes them all, and returns their
                // holders in insertion order.
                runs.filterKeys { it.workSpecId == workSpecId }.forEach {
                    result[it.key] = it.value
                }
                result.keys.forEach { runs.remove(it) }
                result.values.toList()
            }

    fun getOrCreate(id: WorkGenerationalId) =
            synchronized(lock) {
                // Repeated calls with an equal id return the same holder.
                runs.getOrPut(id) { IdHolder(id) }
            }

    fun getOrCreateBySpec(spec: WorkSpec) = getOrCreate(spec.toSpec())
}
