/*
 * Attaches to its parent when constructed, then walks up the parent jobs reached through
 * ChildJobHandle error handlers. If any ancestor is a supervisor, it reports itself as a
 * supervisor. The result is cached, and the node always reports itself as transparent.
 */
package unnamed

@PublishedApi
internal open class SupervisorAwareNode(
    parent: ComponentParent,
) : CompletableJobBase(active = true), Node {

    init {
        attachParent(parent)
    }

    /* Computed once, after attaching to the parent. */
    private val supervisorAncestor = hasSupervisorAncestor()

    fun hasSupervisorAncestor(): Boolean {

        // Recursion ends with true at the first supervisor. It ends with false when a handler is
        // not a ChildJobHandle or has no job.
        fun findSupervised(job: CompletableJobBase): Boolean {
            if (job.isSupervisor) {
                return true
            }

            val handler = job.getErrorHandler()
            val childHandle = handler as? ChildJobHandle
            var parentJob: CompletableJobBase? = childHandle?.getJob()
            if (parentJob == null) return false
            return findSupervised(parentJob)
        }

        // The walk starts at the parent, so this node's own supervisor flag is never checked.
        val handler = this.getErrorHandler()
        val childHandle = handler as? ChildJobHandle
        val parent: CompletableJobBase = childHandle?.getJob() ?: return false
        return findSupervised(parent)
    }

    override val isSupervisor: Boolean
        get() = supervisorAncestor

    override val isTransparent: Boolean
        get() = true
}
