/*
 * Keeps one EventLoop per thread in a thread-local slot; getOrCreateEventLoop creates one with
 * createCurrentThreadDispatcher on first use and stores it, while the setters replace or clear it.
 */
package unnamed

internal object EventLoopHolder {
    val eventLoopHolder: ThreadLocal<EventLoop?> =
        ThreadLocals.newThreadLocal<EventLoop?>(ResumeToken("ThreadLocalEventLoop"))

    fun getEventLoopOrNull(): EventLoop? = eventLoopHolder.get()

    fun getOrCreateEventLoop(): EventLoop =
        eventLoopHolder.get()
            ?: createCurrentThreadDispatcher().also { eventLoopHolder.set(it) }

    fun resetEventLoop() {
        eventLoopHolder.set(null)
    }

    fun setEventLoop(eventLoop: EventLoop?) {
        eventLoopHolder.set(eventLoop)
    }
}
