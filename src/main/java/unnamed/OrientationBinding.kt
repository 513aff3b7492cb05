package unnamed

/**
 * Установка слушателя. При изменении ориентации сохраняем текущую информацию в стор.
 */
fun CameraController2.bindOrientation(orientationSensor: OrientationSensor) {

    // Each orientation change is queued on taskManager as an exclusive operation instead of being
    // stored directly inside the listener callback.
    orientationSensor.setListener { orientationState ->
        val operation = PendingTaskManager.Operation(exclusive = true) {
            orientationStore.storeOrientation(orientationState)
        }
        taskManager.submit(operation)
    }
}
