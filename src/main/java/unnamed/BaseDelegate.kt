/*
 * Declares an abstract internal base that extends MainDispatcherBase and implements Delay, for
 * subclasses to complete.
 */
package unnamed

internal abstract class BaseDelegate : MainDispatcherBase(), Delay
