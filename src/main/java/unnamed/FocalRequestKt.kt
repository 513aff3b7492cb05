/*
 * Blocks the calling thread to open a camera, apply the focal request and return its result.
 */
package unnamed

import kotlinx.coroutines.runBlocking

fun CameraController2.executeFocalRequest(focalRequest: FocalRequest): FocusResult {
    return runBlocking {
        val conn = openCamera()
        conn.focus(focalRequest)
        val res = conn.focusResult()
        res
    }
}
