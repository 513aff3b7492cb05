/*
 * Manages the theme style, text scale, light/dark mode and automatic switching by sunrise and
 * sunset. The style is read through PreferenceManager, while scale, mode and the auto flag go
 * through SettingsAccess. ThemeSettings compares the stored mode with ThemeUtils's current night
 * mode and pushes a change only when they differ. AutoTheme caches sun times from the recent
 * location, derives DAY or NIGHT from the clock, and either applies the matching mode or sends a
 * time-of-day broadcast at most once a minute.
 */
package unnamed

import ru.seltetia.android.pult.R
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.preference.PreferenceManager
import android.util.DisplayMetrics
import android.util.Pair
import ru.seltetia.android.pult.helper.LocationHelper
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.math.abs

object ThemeHelper {

    /**
     * Holds the last scale applied per activity class simple name, so classes with the same simple
     * name share one entry; theme is always stored as 0.
     */
    private val activityScales = HashMap<String, ScaleRecord>()

    /**
     * Returns DEFAULT for a null context, a missing or empty stored value, or a string that
     * AppThemeStyle.fromString maps to null.
     */
    fun getStyle(context: Context?): AppThemeStyle {
        context?.let {
            val styleOption = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.preference_key_theme_style), null)
            if (styleOption?.isNotEmpty() == true) {
                AppThemeStyle.fromString(styleOption)?.let {
                    return it
                }
            }
        }
        return AppThemeStyle.DEFAULT
    }

    /**
     * Compares the stored scale with the one recorded for this activity by applyTextScale; with no
     * record, it compares with the resource configuration's fontScale. Example: stored BIG (1.2f)
     * with a recorded 1.0f gives true.
     */
    fun needsScaleUpdate(activity: Activity): Boolean {
        val struct = getTextScale()
        val scale = struct.scaleValue
        return activityScales[activity.javaClass.simpleName]?.let {
            scale != it.scale
        } ?: (activity.resources.configuration.fontScale != scale)
    }

    /**
     * Updates the configuration only when the font scale differs, but records the scale either
     * way, so needsScaleUpdate returns false until the setting changes again.
     */
    fun applyTextScale(activity: Activity) {
        val config = activity.resources.configuration
        val scale = getTextScale().scaleValue

        if (config.fontScale != scale) {
            config.fontScale = scale

            val metrics = DisplayMetrics()
            activity.windowManager.defaultDisplay.getMetrics(metrics)

            activity.resources.updateConfiguration(config, metrics)
        }

        activityScales[activity.javaClass.simpleName] = ScaleRecord(scale, 0)
    }

    /**
     * Enabling applies the mode for the current day phase at once; disabling leaves the current
     * mode as it is.
     */
    fun setAutoThemeEnabled(enabled: Boolean) {
        SettingsAccess.putBoolean("SETTINGS_AUTO_THEME_ENABLED", enabled)
        if (enabled) {
            AutoTheme.applyThemeForPhase()
        }
    }

    fun setTextScale(scale: TextScale) {
        SettingsAccess.putFloat("SETTINGS_TEXT_SCALE", scale.scaleValue)
    }

    /**
     * A stored float that matches no TextScale, such as 1.3f, maps to DEFAULT in fromScale.
     */
    fun getTextScale(): TextScale {
        val scale = SettingsAccess.getFloat("SETTINGS_TEXT_SCALE", 1.0f)
        return TextScale.fromScale(scale)
    }

    fun isAutoThemeEnabled(): Boolean {
        return SettingsAccess.getBoolean("SETTINGS_AUTO_THEME_ENABLED", false)
    }

    object AutoTheme {

        private val TAG = "AutoThemeHelper"

        private var currentPhase = DayPhase.UNDEFINED
        /**
         * Starts at object initialization, so refreshAndNotify does nothing during the first
         * minute after AutoTheme is first used.
         */
        private var lastCheckMillis = System.currentTimeMillis()

        /**
         * Hour and minute pairs computed once from the first available location and never
         * recalculated afterwards.
         */
        private lateinit var sunset: Pair<Int, Int>
        private lateinit var sunrise: Pair<Int, Int>

        /**
         * Returns true only when a mode change was made; a disabled auto theme, an UNDEFINED phase
         * or a mode already in place all give false.
         */
        fun applyThemeForPhase(): Boolean {
            if (isAutoThemeEnabled()) {
                when (getDayPhase()) {
                    DayPhase.DAY -> {
                        val currentMode = ThemeSettings.getSavedMode()
                        val requiredMode = ThemeSettings.ThemeMode.LIGHT
                        if (currentMode != requiredMode) {
                            logDebug(TAG, "$currentMode => $requiredMode")
                            ThemeSettings.setThemeMode(requiredMode)
                            return true
                        }
                    }
                    DayPhase.NIGHT -> {
                        val currentMode = ThemeSettings.getSavedMode()
                        val requiredMode = ThemeSettings.ThemeMode.DARK
                        if (currentMode != requiredMode) {
                            logDebug(TAG, "$currentMode => $requiredMode")
                            ThemeSettings.setThemeMode(requiredMode)
                            return true
                        }
                    }
                    else -> {
                    }
                }
            }
            return false
        }

        /**
         * The abs() keeps the one-minute throttle working if the clock moves backwards. The
         * broadcast is sent only on a change into DAY or NIGHT; UNDEFINED never replaces
         * currentPhase.
         */
        fun refreshAndNotify(context: Context) {
            // update at most once a minute
            val diff = abs(System.currentTimeMillis() - lastCheckMillis)
            if (diff > TimeUnit.MINUTES.toMillis(1) && isAutoThemeEnabled()) {
                lastCheckMillis = System.currentTimeMillis()

                val phase = getDayPhase()
                if (currentPhase != phase && (phase == DayPhase.DAY || phase == DayPhase.NIGHT)) {
                    currentPhase = phase
                    logDebug(TAG, "notify $phase")
                    context.sendBroadcast(Intent("ru.seltetia.android.pult.action.TIME_OF_DAY_CHANGED"))
                }
            }
        }

        /**
         * Returns UNDEFINED when there is no recent location, sun times cannot be computed, or
         * anything throws.
         */
        fun getDayPhase(): DayPhase {
            try {
                val now = Calendar.getInstance()

                if (!::sunset.isInitialized || !::sunrise.isInitialized) {
                    LocationHelper.recentLocation?.let { loc ->
                        val calculator = SunTimesCalculator(
                            GeoPoint(loc.latitude, loc.longitude), TimeZone.getDefault()
                        )
                        val sunset = calculator.getSunset(now)
                        val sunrise = calculator.getSunrise(now)

                        if (sunset == null || sunrise == null) {
                            return DayPhase.UNDEFINED
                        }

                        AutoTheme.sunset = Pair(sunset[Calendar.HOUR_OF_DAY], sunset[Calendar.MINUTE])
                        AutoTheme.sunrise = Pair(sunrise[Calendar.HOUR_OF_DAY], sunrise[Calendar.MINUTE])
                    } ?: return DayPhase.UNDEFINED
                }

                val hourOfDay = now[Calendar.HOUR_OF_DAY]
                val minuteOfHour = now[Calendar.MINUTE]

                // Trace with sunrise 06:30 and sunset 19:45: 19:50 gives NIGHT, 19:44 gives DAY,
                // and 06:30 gives NIGHT because the minute must exceed 30, while 06:31 gives DAY;
                // 20:10 skips this block and ends as NIGHT.
                if (hourOfDay <= sunset.first) {
                    // сейчас уже ночь, после заката
                    if (hourOfDay == sunset.first && minuteOfHour >= sunset.second) {
                        return DayPhase.NIGHT
                    }
                    // наступил день, после восхода и до заката
                    if (hourOfDay >= sunrise.first &&
                        (hourOfDay != sunrise.first || minuteOfHour > sunrise.second)
                    ) {
                        return DayPhase.DAY
                    }
                }
                // сейчас ночь: после заката или до восхода
                return DayPhase.NIGHT
            } catch (e: Throwable) {
            }
            return DayPhase.UNDEFINED
        }

        enum class DayPhase {
            UNDEFINED,
            NIGHT,  // ночь
            DAY     // день
        }
    }

    object ThemeSettings {
        /**
         * Maps the codes from ThemeUtils.getNightMode: 1 is LIGHT, 2 is DARK, and any other value
         * is SYSTEM.
         */
        fun getSavedMode(): ThemeMode {
            return when (ThemeUtils.getNightMode()) {
                1 -> ThemeMode.LIGHT
                2 -> ThemeMode.DARK
                else -> ThemeMode.SYSTEM
            }
        }

        /**
         * A stored int that matches no ThemeMode falls back to SYSTEM.
         */
        fun getThemeMode(): ThemeMode {
            val mode = SettingsAccess.getInt("SETTINGS_THEME", ThemeMode.SYSTEM.mode).let { mode ->
                ThemeMode.values().firstOrNull { it.mode == mode }
            } ?: ThemeMode.SYSTEM
            return mode
        }

        /**
         * Saves the mode and applies it at once; applyTheme calls ThemeUtils.setNightMode only
         * when the current mode differs.
         */
        fun setThemeMode(mode: ThemeMode) {
            SettingsAccess.putInt("SETTINGS_THEME", mode.mode)
            applyTheme()
        }

        fun applyTheme() {
            val currentMode = getSavedMode()
            val requiredMode = getThemeMode()
            if (currentMode != requiredMode) {
                ThemeUtils.setNightMode(requiredMode.mode)
            }
        }

        /**
         * The mode values are passed to ThemeUtils.setNightMode and read back in getSavedMode, so
         * they must stay equal to those codes.
         */
        enum class ThemeMode(val mode: Int, val nameRes: Int) {
            SYSTEM(-1, R.string.theme_by_system),
            LIGHT(1, R.string.theme_light),
            DARK(2, R.string.theme_dark)
        }
    }

    enum class TextScale(val nameResId: Int, val scaleValue: Float) {
        DEFAULT(R.string.text_scale_default, 1.0f),
        BIG(R.string.text_scale_big, 1.2f),
        BIGGEST(R.string.text_scale_biggest, 1.4f)
        ;

        companion object {
            /**
             * Uses exact float equality; setTextScale stores these same constants, so stored
             * values match.
             */
            fun fromScale(scale: Float) = TextScale.values().firstOrNull { it.scaleValue == scale } ?: DEFAULT
        }
    }

    class ScaleRecord(val scale: Float, val theme: Int)
}
