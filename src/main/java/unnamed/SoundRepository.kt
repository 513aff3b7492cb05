/*
 * Keeps the catalog of app sounds and decides where each downloadable sound lives on disk per
 * language. It fetches missing or outdated files and turns a sound spec into a playable source.
 * syncSounds resolves the language and checks every NamedSound, and each of the three forms of a
 * PluralSound, with isSoundCached. Whatever is missing goes to downloadSounds, which enqueues
 * asynchronous OkHttp calls. Their SoundDownloadCallback writes the file and stores its version.
 * At play time NamedSound.toSource rebuilds the same path through getSoundFile. Asset and resource
 * sounds ship with the app and are never downloaded.
 */
package unnamed

import ru.seltetia.android.pult.R
import android.content.Context
import android.content.res.AssetFileDescriptor

import java.io.File
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request

import unnamed.LocaleManager.Language

object SoundRepository {
    val tag = "SoundsRepository"
    /**
     * Built lazily on the first downloadSounds call and reused by every later one.
     */
    var client: OkHttpClient? = null

    fun isSoundCached(
        context: Context,
        lang: Language,
        checkVersion: Boolean,
        item: NamedSound
    ): Boolean {
        // True only when the directory holds a file with exactly this name and one of these holds:
        // checkVersion is off, item.version is 0 or below, or the stored version equals
        // item.version. Example: CLIENT_IN_CAR_GREETING has version 2, so a stored 1, or the
        // default 0 when no download was recorded, gives false and logs a reload line. listFiles
        // returning null counts as not cached.
        val dir = getSoundDir(context, item, lang)
        return dir.listFiles()?.any { f -> f.name == item.fileName } ?: false
                && (!checkVersion
                || item.version <= 0
                || AppSettings.getInt("TEMP_SOUND_VERSION_INT" + item.fileName, 0).also {
            if (it != item.version) {
                logDebug(
                    tag,
                    "reload ${lang.code} ${item.fileName} ${
                        AppSettings.getInt(
                            "TEMP_SOUND_VERSION_INT" + item.fileName,
                            0
                        )
                    } > ${item.version}"
                )
            }
        } == item.version
                )
    }

    /**
     * Picks the language whose folder is used. The AUTOFLOT variant always uses RU. TAPPY keeps
     * RU, KK and EN and maps anything else to EN. Other variants map TH and EN to EN and
     * everything else to RU; for example, KK becomes RU.
     */
    fun resolveLanguage(inLang: Language): Language =
        if (AppVariant.variant == AppVariant.Variant.AUTOFLOT) Language.RU
        else if (AppVariant.variant == AppVariant.Variant.TAPPY) {
            when (inLang) {
                Language.RU -> inLang
                Language.KK -> inLang
                Language.EN -> inLang
                else -> Language.EN
            }
        } else when (inLang) {
            Language.TH -> Language.EN
            Language.EN -> Language.EN
            else -> Language.RU
        }

    /**
     * Builds the RAW cache path, then adds partnerapp or common, then the language code, then the
     * optional subdir. Example: DIGIT_5 with code ru gives <raw>/common/ru/time. The directory is
     * created as a side effect, so even cache checks and toSource create it.
     */
    fun getSoundDir(context: Context, spec: SoundSpec, lang: Language): File {
        var path = AppConfig.CacheDirectory.RAW.getFullPath(context)

        path = if (spec.uniqueForApp) "$path/partnerapp/${lang.code}"
        else "$path/common/${lang.code}"

        // A null or empty subdir leaves the path as it is.
        path = spec.subdir?.let {
            if (it.isNotEmpty()) "$path/$it" else path
        } ?: path
        val dir = File(path)
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    /**
     * Passes the same partnerapp/common choice, language code, file name and subdir that
     * getSoundDir uses for the local folder.
     */
    fun buildUrl(
        item: NamedSound,
        lang: Language
    ): String = ApiConfig.buildSoundUrl(
        (if (item.uniqueForApp) "partnerapp".lowercase() else "common"),
        lang.code,
        item.fileName,
        item.subdir
    )

    /**
     * Returns at once after enqueueing one GET per item. Results arrive on OkHttp threads in
     * SoundDownloadCallback. Timeouts are 10 s connect, 8 s write and 60 s read, with no retry on
     * connection failure. They apply only to the first client build.
     */
    fun downloadSounds(context: Context, lang: Language, list: List<NamedSound>) {
        if (client == null) {
            client = OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .writeTimeout(8000L, TimeUnit.MILLISECONDS)
                .readTimeout(60000L, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(false)
                .build()
        }
        list.forEach { item ->
            val url = buildUrl(item, lang)
            client?.newCall(Request.Builder().url(url).get().build())?.apply {
                enqueue(SoundDownloadCallback(context, item, lang, url))
            }
        }
    }

    fun syncSounds(context: Context) = try {
        // The key includes buildId, so versions are checked on the first sync after each new
        // build. Later syncs in the same build only fetch files that are absent.
        val prefKey = "TEMP_SOUNDS_NEED_CHECK_VERSIONS_BOOL${BuildConstants.buildId}"
        val needCheckVersions = AppSettings.getBoolean(prefKey, true)
        // The flag is cleared before scanning. A failed scan or failed download in this run does
        // not bring version checking back for this build.
        AppSettings.putBoolean(prefKey, false)
        // Goes through the same double language resolution as NamedSound.toSource, so files are
        // stored in the folder later read for playback.
        val lang = resolveLanguage(LocaleManager.resolveLanguage(context))
        val to_load = mutableListOf<NamedSound>()

        // AssetSound and ResourceSound entries match neither branch and are skipped.
        for (t in SoundKind.values()) {
            val sound = t.file
            when (sound) {
                is NamedSound -> {
                    if (!isSoundCached(context, lang, needCheckVersions, sound))
                        to_load.add(sound)
                }
                is PluralSound -> {
                    if (!isSoundCached(context, lang, needCheckVersions, sound.one))
                        to_load.add(sound.one)
                    if (!isSoundCached(context, lang, needCheckVersions, sound.two))
                        to_load.add(sound.two)
                    if (!isSoundCached(context, lang, needCheckVersions, sound.many))
                        to_load.add(sound.many)
                }
            }
        }
        if (to_load.isNotEmpty()) {
            logDebug(
                tag, "sync ${lang.code} to_load=[${
                    to_load.joinToString(
                        ", "
                    )
                }]"
            )
            // Downloads are asynchronous, so syncSounds returns before any file is written.
            downloadSounds(context, lang, to_load)
        } else logDebug(tag, "sync ${lang.code} nothing to load")
        // Gives the try branch a Unit value like the empty catch, which swallows every exception
        // from the scan.
        Unit
    } catch (e: Exception) {
    }


    /**
     * Shared by the download callback for writing and by toSource for reading, so both resolve to
     * the same file.
     */
    fun getSoundFile(context: Context, file: NamedSound, lang: Language): File =
        File(getSoundDir(context, file, lang), file.fileName)

    open class SoundSource

    /**
     * A version of 0 or below turns off version checking for the sound in isSoundCached.
     * playPeriodMillis only exposes maxPlayPeriodMillis, which defaults to 0.
     */
    abstract class SoundSpec(
        val subdir: String?,
        val uniqueForApp: Boolean,
        val playWithQueue: Boolean,
        val version: Int = 0,
        private val maxPlayPeriodMillis: Long = 0
    ) {
        val playPeriodMillis: Long get() = maxPlayPeriodMillis
        abstract fun toSource(context: Context): SoundSource?
    }

    class NamedSound(
        val fileName: String,
        subdir: String? = null,
        uniqueForApp: Boolean = false,
        playWithQueue: Boolean = false,
        version: Int = 0,
        maxPlayPeriodMillis: Long = 0
    ) : SoundSpec(
        subdir,
        uniqueForApp,
        playWithQueue,
        version,
        maxPlayPeriodMillis
    ) {
        /**
         * The language is resolved on every call, so a language change switches which folder is
         * read. The result is null until the file has been downloaded.
         */
        override fun toSource(context: Context): SoundSource? {
            val file = getSoundFile(
                context,
                this,
                resolveLanguage(LocaleManager.resolveLanguage(context))
            )
            return if (file.exists()) {
                FileSource(file.absolutePath)
            } else {
                logDebug(tag, "$fileName not found")
                null
            }
        }

        override fun toString(): String {
            return "s_$fileName"
        }
    }

    /**
     * Has no source of its own: toSource is always null, and only the one, two and many
     * NamedSounds map to files.
     */
    class PluralSound(
        val one: NamedSound,
        val two: NamedSound,
        val many: NamedSound
    ) : SoundSpec(null, false, false) {
        override fun toSource(context: Context): SoundSource? = null
    }

    class ResourceSound(
        val resId: Int,
        playWithQueue: Boolean = false
    ) : SoundSpec(null, false, playWithQueue) {
        /**
         * Wraps the resource id without opening the resource.
         */
        override fun toSource(context: Context): SoundSource? = try {
            ResourceSource(resId)
        } catch (e: Exception) {
            logDebug(tag, "$resId not found")
            null
        }

        override fun toString(): String {
            return "l_$resId"
        }
    }

    class AssetSound(
        val fileName: String,
        playWithQueue: Boolean = false
    ) : SoundSpec(null, false, playWithQueue) {
        override fun toSource(context: Context): SoundSource? = try {
            // Opens a descriptor for assets/raw/<fileName>. Any failure, such as a missing asset,
            // is logged and gives null.
            val afd = context.getAssets().openFd("raw/$fileName")
            AssetSource(afd)
        } catch (e: Exception) {
            logDebug(tag, "$fileName not found")
            null
        }

        override fun toString(): String {
            return "l_$fileName"
        }
    }

    /**
     * Each entry pairs a name with its spec. Bundled sounds use AssetSound or ResourceSound;
     * downloadable ones use NamedSound or PluralSound and are all scanned by syncSounds. The
     * silence setting is stored per entry.
     */
    enum class SoundKind(val file: SoundSpec) {
        ALARM(AssetSound("alarm.wav")),
        NOTIFICATION(AssetSound("notification.wav")),
        ALERT(AssetSound("alert.wav")),
        ERROR(AssetSound("error.wav")),
        EXEC_CMD(AssetSound("exec_cmd.wav")),
        NEW_MESSAGE(ResourceSound(R.raw.new_message)),
        NEW_CHAT_MESSAGE(ResourceSound(R.raw.new_chat_message)),
        TAXIMETER_LOST_GPS(AssetSound("taximeter_lost_gps.wav")),
        TAKE_PHOTO(AssetSound("take_photo.wav")),
        ATTENTION_LOW_BRIDGE(AssetSound("attention_low_bridge.wav")),
        ORDER_COMPLETED(AssetSound("order_completed.wav", true)),

        // online called voice
        ALLOWED_ORDER_FOR_BOOK(NamedSound(fileName = "allowed_order_for_book.wav", playWithQueue = true)),
        CONFIRM_CHANGES_IN_BOOKED_ORDER(NamedSound(fileName = "confirm_changes_in_book_order.wav", playWithQueue = true)),
        CONFIRM_BOOK_ORDER(NamedSound(fileName = "confirm_order_book.wav", playWithQueue = true)),
        ALLOWED_HOT_ORDER(NamedSound(fileName = "allowed_hot_order.wav", playWithQueue = true)),
        ALLOWED_AUCTION_ORDER(NamedSound(fileName = "allowed_new_auction_order.wav", playWithQueue = true)),
        NEED_AUTO_INSPECTION(NamedSound(fileName = "need_inspection.wav", playWithQueue = true)),
        ORDER_CANCELED(NamedSound(fileName = "order_canceled.wav", playWithQueue = true)),
        CONFIRM_ORDER_ON_TOMORROW(NamedSound("confirm_order_on_tomorrow.wav")),
        CONFIRM_ORDER_WITH_MIN_COST(NamedSound("confirm_order_with_min_cost.wav")),
        CONFIRM_ORDER_F2(NamedSound(fileName = "confirm_order_f2.wav", playWithQueue = true)),
        ATTENTION_PAID_WAITING_IN_PROGRESS(NamedSound(fileName = "attention_paid_waiting_in_progress.wav", playWithQueue = true)),
        ATTENTION_PAID_WAITING_IN_PROGRESS_CHANGE_STATUS(NamedSound(fileName = "attention_paid_waiting_in_progress_change_status.wav", playWithQueue = true)),
        PAID_WAITING_IS(NamedSound(fileName = "paid_waiting_is.wav", playWithQueue = true)),
        ORDER_COST_RECALCULATED(NamedSound(fileName = "order_cost_recalculated.wav", playWithQueue = true)),
        BREAK_IS_FINISHED(NamedSound(fileName = "break_is_finished.wav", uniqueForApp = true, playWithQueue = true)),
        /**
         * With version 2, a cached copy counts as current only after a download has stored version
         * 2 for this file name.
         */
        CLIENT_IN_CAR_GREETING(NamedSound(fileName = "client_in_car_greeting.wav", uniqueForApp = true, playWithQueue = true, version = 2)),
        CONFIRM_ORDER(NamedSound(fileName = "confirm_order.wav", uniqueForApp = true)),
        /**
         * The 10000 ms value is exposed through playPeriodMillis.
         */
        LOST_GPS(NamedSound(fileName = "lost_gps.wav", uniqueForApp = true, playWithQueue = true, maxPlayPeriodMillis = 10000L)),
        ORDER_CHANGED(NamedSound(fileName = "order_has_change.wav", uniqueForApp = true, playWithQueue = true)),
        URGENTLY_CONFIRM_ORDER(NamedSound(fileName = "urgently_confirm_order.wav", uniqueForApp = true)),

        /**
         * Version 1 makes a version-checking sync re-fetch this file until a download stores
         * version 1.
         */
        THANKS_FOR_ORDER(NamedSound(fileName = "thank_for_order.wav", uniqueForApp = true, playWithQueue = true, version = 1)),

        // numbers
        DIGIT_1(NamedSound(fileName = "1.wav", subdir = "time")),
        DIGIT_2(NamedSound(fileName = "2.wav", subdir = "time")),
        DIGIT_3(NamedSound(fileName = "3.wav", subdir = "time")),
        DIGIT_4(NamedSound(fileName = "4.wav", subdir = "time")),
        DIGIT_5(NamedSound(fileName = "5.wav", subdir = "time")),
        DIGIT_6(NamedSound(fileName = "6.wav", subdir = "time")),
        DIGIT_7(NamedSound(fileName = "7.wav", subdir = "time")),
        DIGIT_8(NamedSound(fileName = "8.wav", subdir = "time")),
        DIGIT_9(NamedSound(fileName = "9.wav", subdir = "time")),
        DIGIT_10(NamedSound(fileName = "10.wav", subdir = "time")),
        DIGIT_11(NamedSound(fileName = "11.wav", subdir = "time")),
        DIGIT_12(NamedSound(fileName = "12.wav", subdir = "time")),
        DIGIT_13(NamedSound(fileName = "13.wav", subdir = "time")),
        DIGIT_14(NamedSound(fileName = "14.wav", subdir = "time")),
        DIGIT_15(NamedSound(fileName = "15.wav", subdir = "time")),
        DIGIT_16(NamedSound(fileName = "16.wav", subdir = "time")),
        DIGIT_17(NamedSound(fileName = "17.wav", subdir = "time")),
        DIGIT_18(NamedSound(fileName = "18.wav", subdir = "time")),
        DIGIT_19(NamedSound(fileName = "19.wav", subdir = "time")),
        DIGIT_20(NamedSound(fileName = "20.wav", subdir = "time")),
        DIGIT_30(NamedSound(fileName = "30.wav", subdir = "time")),
        DIGIT_40(NamedSound(fileName = "40.wav", subdir = "time")),
        DIGIT_50(NamedSound(fileName = "50.wav", subdir = "time")),
        DIGIT_60(NamedSound(fileName = "60.wav", subdir = "time")),
        DIGIT_70(NamedSound(fileName = "70.wav", subdir = "time")),
        DIGIT_80(NamedSound(fileName = "80.wav", subdir = "time")),
        DIGIT_90(NamedSound(fileName = "90.wav", subdir = "time")),
        DIGIT_100(NamedSound(fileName = "100.wav", subdir = "time")),
        DIGIT_200(NamedSound(fileName = "200.wav", subdir = "time")),
        DIGIT_300(NamedSound(fileName = "300.wav", subdir = "time")),
        DIGIT_400(NamedSound(fileName = "400.wav", subdir = "time")),
        DIGIT_500(NamedSound(fileName = "500.wav", subdir = "time")),
        _1_minute(NamedSound(fileName = "1_minute.wav", subdir = "time")),
        _2_minute(NamedSound(fileName = "2_minutes.wav", subdir = "time")),
        _hours_plural(
            PluralSound(
                one = NamedSound(fileName = "hour_plural_one.wav", subdir = "time"),
                two = NamedSound(fileName = "hour_plural_two.wav", subdir = "time"),
                many = NamedSound(fileName = "hour_plural_many.wav", subdir = "time"),
            )
        ),
        _minutes_plural(
            PluralSound(
                one = NamedSound(fileName = "min_plural_one.wav", subdir = "time"),
                two = NamedSound(fileName = "min_plural_two.wav", subdir = "time"),
                many = NamedSound(fileName = "min_plural_many.wav", subdir = "time"),

                )
        );

        /**
         * The key is built from the enum name, so renaming an entry loses its stored flag. The
         * default is not silent.
         */
        val isSilent: Boolean
            get() = AppSettings.getBoolean("SETTINGS_SOUND_IS_SILENT_${name}", false)

        fun setSilent(flag: Boolean) {
            AppSettings.putBoolean("SETTINGS_SOUND_IS_SILENT_${name}", flag)
        }

        fun toggleSilent() {
            setSilent(!isSilent)
        }

        companion object {
            /**
             * Linear search by enum name. Only 1–20, the tens 30–90 and the hundreds 100–500
             * exist. Example: 30 gives DIGIT_30, while 25 gives null.
             */
            fun findByDigit(value: Int): SoundKind? = values().find { it.name == "DIGIT_$value" }
        }
    }

    /**
     * An AssetSound result; it holds the descriptor opened by openFd.
     */
    class AssetSource(val fileDescriptor: AssetFileDescriptor) : SoundSource()

    /**
     * A ResourceSound result carrying the raw resource id.
     */
    class ResourceSource(val id: Int) : SoundSource()

    /**
     * A NamedSound result holding the absolute path of the downloaded file.
     */
    class FileSource(val path: String) : SoundSource()
}
