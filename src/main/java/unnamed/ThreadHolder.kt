/*
 * Event loop whose thread is the one supplied at construction.
 */
package unnamed

class ThreadQueueEventLoop(override val thread: Thread) : EventLoopImplBase()
