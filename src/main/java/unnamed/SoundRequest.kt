package unnamed

/**
 * Sounds for the service's player, sent as a SERVICE_SOUND response: played in order, at
 * [volume], with an optional vibration. Queued requests wait for the one playing.
 */
class SoundRequest(
    private val playWithQueue: Boolean,
    spec: SoundRepository.SoundSpec? = null,
    val volume: Float = 1f,
    val vibration: SoundPlayer.VibrationPattern? = null
) : BaseResponse(-1) {
    val sounds: MutableList<SoundRepository.SoundSpec> = spec?.let { mutableListOf(it) } ?: mutableListOf()

    fun isPlayWithQueue(): Boolean = playWithQueue

    fun addPrefix(kind: SoundRepository.SoundKind) = sounds.add(0, kind.file)

    fun addPostfix(kind: SoundRepository.SoundKind) = sounds.add(kind.file)
}
