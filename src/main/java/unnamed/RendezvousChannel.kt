/*
 * A LockFreeQueue of Task, built with false and adding nothing.
 */
package unnamed

internal class RendezvousChannel : LockFreeQueue<Task>(false) {

}
