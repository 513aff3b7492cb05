/*
 * Abstract base for screen states that takes all its behavior from CancelHandler.
 */
package unnamed

abstract class ScreenState : CancelHandler()
