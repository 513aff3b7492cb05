/*
 * Runs openDevice().getFocusResult() inside CoroutineLaunchers.runBlocking, returning its result
 * to a non-suspending caller.
 */
package unnamed

fun CameraController2.runSuspend(): FocusResult {
    return CoroutineLaunchers.runBlocking {
        openDevice().getFocusResult()
    }
}
