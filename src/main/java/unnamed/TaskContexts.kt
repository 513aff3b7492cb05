package unnamed

/** Task contexts of the scheduler's tasks ([Task]). */
object TaskContexts {
    /** A non-blocking task: nothing to do after it runs, and its mode counts 0. */
    val NonBlockingContext: Tickable = object : Tickable {
        override fun tick() {}

        override fun count(): Int = 0
    }
}
