/*
 * An identity made of a work spec id and a generation number. equals and hashCode both use the two
 * fields, so the same spec with different generations gives distinct keys.
 */
package unnamed

class WorkGenerationalId(
        val workSpecId: String,
        val generation: Int
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WorkGenerationalId) return false

        if (workSpecId != other.workSpecId) return false
        if (generation != other.generation) return false

        return true
    }

    override fun hashCode(): Int {
        var result = workSpecId.hashCode()
        // Uses the usual multiply-by-31 mix, so swapping values between fields changes the hash.
        result = 31 * result + generation
        return result
    }

    override fun toString(): String {
        return "WorkGenerationalId(workSpecId=$workSpecId, generation=$generation)"
    }
}
