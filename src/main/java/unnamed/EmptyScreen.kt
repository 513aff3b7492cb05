/*
 * Declares EmptyScreen, a BaseEvent subclass with no data of its own.
 */
package unnamed

class EmptyScreen : BaseEvent()
