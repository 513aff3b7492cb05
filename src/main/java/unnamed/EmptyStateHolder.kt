/*
 * A BaseEvent subclass that adds no members of its own.
 */
package unnamed

class EmptyStateHolder: BaseEvent()
