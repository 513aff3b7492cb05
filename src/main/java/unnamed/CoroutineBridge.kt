/*
 * Opens a device from a CameraController2, reads its info and closes it while blocking the calling
 * thread, then returns that info. Closing ignores CameraDeviceException.
 */
package unnamed

import kotlin.coroutines.EmptyCoroutineContext

class CoroutineBridge {
    companion object {
        fun runBlocking(controller: CameraController2): CameraInfo {
            val info = CoroutineLaunchers.runBlockingIn(EmptyCoroutineContext) {
                val device = controller.openDevice()
                // The finally block closes the device even when reading info throws; that
                // exception still propagates to the caller.
                try {
                    device.info
                } finally {
                    CoroutineBridge.closeResource(device)
                }
            }
            return info
        }

        fun closeResource(closeable: CameraDevice2) {
            closeable.closeQuietly()
        }

        /**
         * Only CameraDeviceException is swallowed; any other exception from close propagates.
         */
        fun CameraDevice2.closeQuietly() {
            try {
                close()
            } catch (e: CameraDeviceException) {
                // Errors while closing are ignored
            }
        }
    }
}
