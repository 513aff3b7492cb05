package unnamed

/**
 * Устанавливает новый селектор объектива и конфигурацию камеры.
 * Если устройство уже открыто и селектор изменился, то оно переоткрывается
 *
 * @param newConfiguration Новая конфигурация
 * @param mainThreadErrorCallback Обработчик ошибок
 */
fun CameraController.updateCamera(newLensPositionSelector: (Iterable<LensPosition>) -> LensPosition,
                                  newConfiguration: CameraConfiguration,
                                  mainThreadErrorCallback: (AppException) -> Unit,
                                  orientationSensor: OrientationSensor) {
    // IllegalStateException from currentDevice is treated as no open device.
    val oldCameraDevice = try {
        currentDevice()
    } catch (e: IllegalStateException) {
        null
    }
    // No device: the new values only take effect on the next open.
    if (oldCameraDevice == null) {
        // Если не выбрано открытое устройство, то просто обновляем конфигурацию следующего открытия
        lensPositionSelector = newLensPositionSelector
        configuration = newConfiguration
    } else if (lensPositionSelector == newLensPositionSelector) {
        // Если селектор объектива не изменился, то нечего и делать
        return
    } else {
        // Если камера уже запущена, то надо освободить ресурсы и пересоздать
        lensPositionSelector = newLensPositionSelector
        // While a device is open, a new configuration with the same selector is ignored. Selectors
        // are compared with ==, which for lambdas usually means the same instance.
        configuration = newConfiguration

        releaseOldDevice(oldCameraDevice, orientationSensor, mainThreadErrorCallback)
    }
}

fun CameraController.releaseOldDevice(oldCameraDevice: CameraSession,
                                      orientationSensor: OrientationSensor,
                                      mainThreadErrorCallback: (AppException) -> Unit) {
    // The old device is closed before the new one starts.
    closeCamera(oldCameraDevice)

    try {
        startCamera(orientationSensor)
    } catch (error: AppException) {
        // Start errors go to the callback instead of propagating; the old device stays closed.
        mainThreadErrorCallback(error)
    }
}
