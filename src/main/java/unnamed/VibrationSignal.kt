/*
 * Carries a vibration pattern and passes -1 to BaseResponse.
 */
package unnamed

class VibrationSignal(val vibration: SoundPlayer.VibrationPattern) : BaseResponse(-1)
