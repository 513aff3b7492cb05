package unnamed

/** The coroutine copies' name for their job, [ComponentParent] ([ParentJobAttachable]). */
typealias Job = ComponentParent
