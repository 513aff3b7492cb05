/*
 * Turns sound and vibration requests into SoundRequest or VibrationSignal objects and dispatches
 * them through TransactionCallbacks under RequestType.SERVICE_SOUND; the audio itself is played
 * elsewhere. playSound skips silent sounds and throttles repeats of each sound kind using
 * playHistory, a shared map of last play times. PaidWaitingAnnouncer builds a spoken waiting time.
 * It splits minutes into hours and minutes and turns each number into number sounds. It then
 * appends the matching plural unit word and wraps the result in prefix and postfix sounds. English
 * uses a one/many plural rule, while other languages use a one/two/many rule based on the last
 * digits.
 */
package unnamed

import java.util.Collections
import kotlin.math.pow

object SoundPlayer {

    private val TAG = "SoundUtils"

    /**
     * Maps each sound kind to its last System.currentTimeMillis value. The explicit synchronized
     * blocks lock this same map, so reads and writes from different threads stay consistent.
     */
    private val playHistory: MutableMap<SoundRepository.SoundKind, Long> =
        Collections.synchronizedMap(HashMap())

    enum class VibrationPattern(val pattern: LongArray) {
        SHORT(longArrayOf(0, 100, 100, 100)),
        NORMAL(longArrayOf(0, 150, 100, 150)),
        LONG(longArrayOf(0, 200, 100, 200, 100, 200))
    }

    object VolumeSettings {
        private const val KEY_DEFAULT_VOLUME = "SETTINGS_DEFAULT_VOLUME"

        /**
         * Stored under KEY_DEFAULT_VOLUME. Reads give 100 when nothing has been stored.
         */
        var defaultVolume: Int
            get() = SettingsAccess.getInt(KEY_DEFAULT_VOLUME, 100)
            set(value) = SettingsAccess.putInt(KEY_DEFAULT_VOLUME, value)
    }

    fun vibrate(vibro: VibrationPattern) {
        TransactionCallbacks.dispatchResponse(
            RequestType.SERVICE_SOUND,
            VibrationSignal(vibro)
        )
    }

    fun playSound(
        sound: SoundRepository.SoundKind,
        vibro: VibrationPattern? = null,
        play_anyway: Boolean = false,
        max_play_period_millis: Long = 0
    ) {
        logDebug(TAG, "play ${sound.name}")
        // A silent sound only dispatches its vibration, if one is given. It returns before
        // playHistory is updated.
        if (sound.isSilent && !play_anyway) {
            vibro?.let {
                TransactionCallbacks.dispatchResponse(
                    RequestType.SERVICE_SOUND,
                    VibrationSignal(it)
                )
            }
            return
        }
        val hr = SoundRequest(sound.file.playWithQueue, sound.file, 1f, vibro)
        // The request goes out immediately when play_anyway is set or when neither the caller nor
        // the sound file gives a positive period.
        if (play_anyway || (max_play_period_millis <= 0 && sound.file.playPeriodMillis <= 0)) {
            TransactionCallbacks.dispatchResponse(
                RequestType.SERVICE_SOUND,
                hr
            )
        } else {
            // A positive period from the caller overrides the file's own period.
            val max_play_period =
                if (max_play_period_millis > 0) max_play_period_millis else sound.file.playPeriodMillis
            val last_play_time: Long
            synchronized(playHistory) {
                // -1 stands for never played, so the elapsed time is huge and the first request
                // always passes.
                last_play_time = playHistory[sound] ?: -1
            }
            // For example, with a 3000 ms period, a last play at 10000 and now at 12000, the
            // elapsed 2000 is below 3000 and the request is not dispatched.
            if (System.currentTimeMillis() - last_play_time >= max_play_period) {
                TransactionCallbacks.dispatchResponse(
                    RequestType.SERVICE_SOUND,
                    hr
                )
            }
        }
        // The play time is recorded even when a throttled sound was skipped
        synchronized(playHistory) {
            playHistory[sound] = System.currentTimeMillis()
        }
    }

    object PaidWaitingAnnouncer {
        enum class DurationUnit { MINUTE, HOUR }

        private val digit1Sound = SoundRepository.SoundKind.DIGIT_1
        private val digit2Sound = SoundRepository.SoundKind.DIGIT_2
        private val oneMinuteSound = SoundRepository.SoundKind._1_minute
        private val twoMinuteSound = SoundRepository.SoundKind._2_minute
        private val hoursPluralSound =
            SoundRepository.SoundKind._hours_plural.file as? SoundRepository.PluralSound
        private val minutesPluralSound =
            SoundRepository.SoundKind._minutes_plural.file as? SoundRepository.PluralSound

        /**
         * In English, every value goes through findByDigit. In other languages, 1 and 2 use
         * DIGIT_1/DIGIT_2 for hours and the _1_minute/_2_minute sounds for minutes. Other values
         * still use findByDigit. A null result means the caller adds nothing.
         */
        fun pickUnitSound(
            value: Int,
            child: DurationUnit,
            lang: LocaleManager.Language
        ): SoundRepository.SoundKind? {
            return if (lang == LocaleManager.Language.EN || SoundRepository.resolveLanguage(lang) == LocaleManager.Language.EN) {
                SoundRepository.SoundKind.findByDigit(value)
            } else {
                when (value) {
                    1, 2 -> if (child == DurationUnit.HOUR) {
                        if (value == 1) digit1Sound else digit2Sound
                    } else {
                        if (value == 1) oneMinuteSound else twoMinuteSound
                    }
                    else -> SoundRepository.SoundKind.findByDigit(value)
                }
            }
        }

        /**
         * In English, only 1 takes the one form. Otherwise, 21 has last digit 1 and last two
         * digits 21, so it is one. 11 is many. 23 is two, 13 is many and 5 is many.
         */
        fun pickPluralSound(
            lang: LocaleManager.Language,
            value: Int,
            plural: SoundRepository.PluralSound
        ): SoundRepository.SoundSpec {
            if (lang == LocaleManager.Language.EN || SoundRepository.resolveLanguage(lang) == LocaleManager.Language.EN) {
                return if (value == 1) plural.one else plural.many
            }
            val n10 = value % 10
            val n100 = value % 100
            return when {
                n10 == 1 && n100 != 11 -> plural.one
                n10 in 2..4 && !(n100 in 12..14) -> plural.two
                else -> plural.many
            }
        }

        /**
         * 1 to 20 is spoken as one sound. Larger values are split by place: 125 gives 100, 20, 5
         * and 115 gives 100, 15. 0 or a negative value gives an empty list.
         */
        fun buildNumberSounds(
            lang: LocaleManager.Language,
            value: Int,
            child: DurationUnit
        ): List<SoundRepository.SoundSpec> {
            val sounds = mutableListOf<SoundRepository.SoundSpec>()
            var remaining = value
            if (remaining in 1..20) {
                pickUnitSound(remaining, child, lang)?.let { sounds.add(it.file) }
                return sounds
            }
            // Goes from hundreds to tens to units. The 11..19 check comes before each step, so a
            // teen remainder is spoken as one sound instead of being split into 10 and the rest.
            listOf(2, 1, 0).forEach { exponent ->
                if (remaining in 11..19) {
                    pickUnitSound(remaining, child, lang)?.let { sounds.add(it.file) }
                    remaining = 0
                }
                val unit = 10.0.pow(exponent.toDouble()).toInt()
                if (remaining >= unit) {
                    // Rounds remaining down to a multiple of unit. For example, 347 at unit 100
                    // gives a chunk of 300 and leaves 47.
                    val chunk = remaining - (remaining % unit)
                    if (chunk > 0) {
                        remaining -= chunk
                        pickUnitSound(chunk, child, lang)?.let { sounds.add(it.file) }
                    }
                }
            }
            return sounds
        }

        fun playPaidWaitingTime(
            mins: Int,
            skip_prefix_and_postfix: Boolean = false,
            disable_explode_minutes: Boolean = false
        ) {
            val lang = LocaleManager.resolveLanguage()
            val hr = SoundRequest(true)

            // With disable_explode_minutes set, h becomes 0 and m the whole mins count. A long
            // wait is then spoken as one minute count instead of hours plus minutes.
            val (hours, minutes) = NumberFormatter.TimeFormatter.splitMinutesPair(mins)
            val h = if (disable_explode_minutes) 0 else hours
            val m = if (disable_explode_minutes) mins else minutes

            // A zero part is skipped with its unit word. mins of 0 therefore yields only the
            // prefix and postfix, unless those are skipped too.
            if (h > 0) {
                hr.sounds.addAll(buildNumberSounds(lang, h, DurationUnit.HOUR))
                // The hours unit word is added only when the _hours_plural file is a PluralSound.
                // Otherwise the safe cast gives null and no unit word is spoken.
                hoursPluralSound?.let { hr.sounds.add(pickPluralSound(lang, h, it)) }
            }
            if (m > 0) {
                hr.sounds.addAll(buildNumberSounds(lang, m, DurationUnit.MINUTE))
                minutesPluralSound?.let { hr.sounds.add(pickPluralSound(lang, m, it)) }
            }

            if (!skip_prefix_and_postfix) {
                hr.addPrefix(SoundRepository.SoundKind.PAID_WAITING_IS)
                hr.addPostfix(SoundRepository.SoundKind.ORDER_COST_RECALCULATED)
            }

            logDebug(TAG, "play_paid_waiting_time $lang h=$h m=$m")

            TransactionCallbacks.dispatchResponse(
                RequestType.SERVICE_SOUND,
                hr
            )
        }
    }
}
