/*
 * Holds one settings JSON tree, read lazily from a local cache on first access or replaced by a
 * fresh download from the remote database, and several nested stores that each parse their own
 * section of that tree. The sync method fetches the whole remote tree at most about once a day
 * unless forced. It turns the snapshot into JSON with a recursive string builder, writes it to the
 * cache, and then makes every nested store reload with reinit=true. Otherwise each store parses
 * once, on first use, guarded by its own loaded flag. A store read before sync finishes therefore
 * uses the cached tree, or stays empty if there is none, until that forced reload.
 */
package unnamed

import android.content.Context
import java.util.Calendar
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs
import org.json.JSONObject

/** Управление настройками Firebase Realtime Database. */
object RealtimeSettingsManager {
  private const val TAG = "RealtimeSettings"
  /**
   * Once loadSettings has run, a null result stays null instead of hitting the cache again on
   * every access.
   */
  private var settingsLoaded = false
  /**
   * The getter performs the lazy load, so whichever store touches settings first triggers the
   * single cache read.
   */
  private var settings: JSONObject? = null
    get() {
      if (field == null && !settingsLoaded) {
        loadSettings()
      }
      return field
    }

  private fun loadSettings() {
    // Uses the same cache spec that sync writes with, so both address the same entry; the first
    // argument is null here, whereas sync passes a context.
    val data = AppDatabase.CacheDao.getCache(null, createCachePolicy())
    settings = data?.data
    settingsLoaded = true
  }

  /**
   * Синхронизирует данные из Firebase с минимальным интервалом в 24 часа.
   *
   * @param context Контекст приложения для сохранения данных в БД.
   */
  fun sync(context: Context, syncAnyway: Boolean = false) {
    val now = System.currentTimeMillis()
    val preferences = AppSettings
    // The -1 default makes a device that has never synced pass the interval check, because now
    // minus -1 far exceeds 86,400,000 ms.
    val lastLoadTime = preferences.getLong("FIREBASE_DB_LAST_SYNC", -1)

    // abs also treats a stored time more than a day in the future as expired, so a clock moved
    // backwards does not block syncing.
    if (abs(now - lastLoadTime) > java.util.concurrent.TimeUnit.DAYS.toMillis(1) || syncAnyway) {
      logDebug(TAG, "sync")
      // The timestamp is stored before the request is made, so a failed or errored load still
      // blocks the next attempt for a day unless syncAnyway is true.
      preferences.putLong("FIREBASE_DB_LAST_SYNC", System.currentTimeMillis())

      try {
        RemoteDatabase.getInstance().let { db ->
          db.getReference().apply {
            // The listener removes itself on the first data, turning a continuous subscription
            // into a one-shot read.
            addValueEventListener(object: CallbackListener{
              override fun onDataLoaded(snapshot: RemoteSnapshot) {
                removeEventListener(this)
                try {
                  val json = JSONObject(toJsonString(snapshot))
                  // The cache is written first, then the in-memory tree is replaced, then each
                  // store is re-parsed with reinit=true; without reinit their loaded flags would
                  // keep the old values.
                  AppDatabase.CacheDao.putCache(context, json, createCachePolicy())
                  settings = json
                  settingsLoaded = true
                  ConfigStore.loadConfig(true)
                  TesterRegistry.loadTesters(true)
                  ChatLinkStore.loadChatLinks(true)
                  FakePermissionWhitelist.loadWhitelist(true)
                  HolidayCalendar.loadHolidays(true)
                } catch (error: Exception) {
                  error.printStackTrace()
                }
              }
              // Errors are ignored, and the timestamp has already moved, so no retry happens
              // before the interval passes.
              override fun onDataError(error: RemoteError) {
              }
            })
          }
        }
      } catch (error: Exception) {
        error.printStackTrace()
      }
    }
  }

  /**
   * A new spec is built on each call with identical arguments, so reads and writes match.
   */
  private fun createCachePolicy(): CacheSpec =
    CacheSpec(RealtimeSettingsManager::class, 15, java.util.concurrent.TimeUnit.DAYS)

  /** Рекурсивно преобразует `RemoteSnapshot` в JSON-строку. */
  private fun toJsonString(rds: RemoteSnapshot, depth: Int = 0): String {
    try {
      val sb = StringBuilder()
      if (depth > 0) {
        sb.append(JSONObject.quote(rds.key().toString()))
        sb.append(":")
      }
      if (rds.childrenCount() > 0) {
        sb.append("{")
        rds.children().forEachIndexed { i, item ->
          if (i > 0) sb.append(",")
          sb.append(toJsonString(item, depth + 1))
        }
        sb.append("}")
      } else {
        sb.append(JSONObject.quote(rds.value().toString()))
      }
      return sb.toString()
    } catch (e: Exception) {
      // The rethrown exception reaches the catch in onDataLoaded, which only prints it.
      throw RuntimeException(e)
    }
  }

  /** Управляет настройками конфигурации из Firebase (на основе поля `config`). */
  object ConfigStore {
    /**
     * A reload overwrites keys present in the new tree but never clears the map, so keys absent
     * from the new tree keep their earlier values.
     */
    private val values = ConcurrentHashMap<String, String>()
    private var loaded = false

    fun loadConfig(reinit: Boolean = false) {
      if (loaded && !reinit) return
      // The flag is set before parsing, so a failed parse or missing settings is not retried until
      // a reinit call.
      loaded = true

      settings?.let { root ->
        try {
          if (root.has("config")) {
            val config = root.getJSONObject("config")
            for (key in config.keys()) {
              if (config.has(key)) {
                val value = config.optString(key)
                values[key] = value
              }
            }
          }
        } catch (e: Exception) {
          e.printStackTrace()
        }
      }
    }
  }

  /** Управляет конфигурацией ролей пользователей (администратор/тестировщик). */
  object TesterRegistry {
    enum class UserRole {
      ADMIN,
      TESTER,
      DRIVER_DEV
    }

    private var adminUuids: Set<String>? = null
    private var testerUuids: Set<String>? = null
    private var loaded = false

    /** Проверяет, есть ли у пользователя указанная роль. */
    fun hasRole(role: UserRole, uuid: String? = null): Boolean {
      return try {
        loadTesters()

        val userUuid = uuid ?: DeviceIdProvider.getDeviceId()

        if (userUuid.isNullOrEmpty()) return false

        when (role) {
          UserRole.ADMIN -> {
            // A set that was never loaded is null and matches nothing.
            return adminUuids?.contains(userUuid) ?: false
          }
          UserRole.TESTER -> {
            return testerUuids?.contains(userUuid) == true || hasRole(UserRole.ADMIN, userUuid)
          }
          UserRole.DRIVER_DEV -> {
            // When the preference flag is on, any non-empty id gets DRIVER_DEV regardless of the
            // lists.
            return AppSettings.getBoolean("DRIVER_DEV_AVAILABLE", false) || hasRole(UserRole.TESTER, userUuid)
          }
        }
      } catch (e: Exception) {
        false
      }
    }

    /** Загружает список пользователей из настроек. */
    fun loadTesters(reinit: Boolean = false) {
      if (loaded && !reinit) return
      loaded = true

      // The sets are replaced only when their section exists, so a reload without a testers
      // section keeps the previous sets.
      settings?.let { root ->
        if (root.has("testers")) {
          val testers = root.getJSONObject("testers")
          if (testers.has("admin")) {
            adminUuids = parseUuids(testers.getJSONObject("admin"))
          }
          if (testers.has("tester")) {
            testerUuids = parseUuids(testers.getJSONObject("tester"))
          }
        }
      }
    }

    /**
     * Only the object's keys are collected and the values are ignored: {"abc":"1"} gives {"abc"}.
     */
    private fun parseUuids(obj: JSONObject): Set<String> {
      val uuids = HashSet<String>()
      for (key in obj.keys()) {
        uuids.add(key)
      }
      return uuids
    }
  }

  /** Управляет ссылками на чат-группы для различных городов. */
  object ChatLinkStore {
    /**
     * Both collections are cleared and refilled on each reload.
     */
    private val chatLinks = HashMap<String, String>()
    private val tgChannels = ArrayList<TgChannel>()
    private var loaded = false

    /**
     * Возвращает ссылку на чат-группу для указанного города.
     * @param city Ключ города.
     */
    fun getChatLink(city: String): String? {
      return try {
        loadChatLinks()
        chatLinks[city]
      } catch (e: Exception) {
        null
      }
    }

    /**
     * Возвращает ссылку на группу Telegram для указанного города и типа водителя.
     * @param city ID города.
     * @param driverType Тип водителя.
     */
    fun getTgChannelLink(city: Int, driverType: Int): String? {
      // A channel matching the driver type wins over a catch-all -1 entry, and among duplicates
      // the last one iterated wins. For city 5 with {dr_type -1, link A} and {dr_type 2, link B},
      // driverType 2 gives B, driverType 3 gives A, and city 6 gives null.
      return try {
        var globalValue: String? = null
        var specificValue: String? = null
        loadChatLinks()
        for (tgChannel in tgChannels) {
          if (tgChannel.city != city) continue
          if (tgChannel.driverType == driverType) {
            specificValue = tgChannel.link
          } else if (tgChannel.driverType == -1) {
            // -1 означает ссылку для любого типа водителя
            globalValue = tgChannel.link
          }
        }
        specificValue ?: globalValue
      } catch (e: Exception) {
        null
      }
    }

    /** Загружает ссылки на группы чата и каналы Telegram из Firebase. */
    fun loadChatLinks(reinit: Boolean = false) {
      if (loaded && !reinit) return
      loaded = true
      // Clearing first means a reload without a driver_dev section leaves both collections empty.
      chatLinks.clear()
      tgChannels.clear()

      settings?.let { root ->
        if (root.has("driver_dev")) {
          val devterSettings = root.getJSONObject("driver_dev")
          if (devterSettings.has("chat_links")) {
            val links = devterSettings.getJSONObject("chat_links")
            for (city in links.keys()) {
              chatLinks[city] = links.optString(city)
            }
          }
          if (devterSettings.has("tg_channels")) {
            val tgChannelsObj = devterSettings.getJSONObject("tg_channels")
            for (key in tgChannelsObj.keys()) {
              val tgChannelObj = tgChannelsObj.optJSONObject(key)
              if (tgChannelObj != null) {
                // Entries with no city or an empty link are dropped, while a missing dr_type
                // defaults to -1 and makes the entry a catch-all for the city.
                val city = tgChannelObj.optInt("city", -1)
                val driverType = tgChannelObj.optInt("dr_type", -1)
                val link = tgChannelObj.optString("link")

                if (city != -1 && link.isNotEmpty()) {
                  tgChannels.add(TgChannel(city, driverType, link))
                }
              }
            }
          }
        }
      }
    }

    /** Представляет канал Telegram. */
    class TgChannel(val city: Int, val driverType: Int, val link: String) {
      /**
       * Equality compares all three fields, and hashCode combines the same fields with a
       * multiplier of 31, so equal channels hash alike.
       */
      override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TgChannel) return false
        if (city != other.city) return false
        if (driverType != other.driverType) return false
        if (link != other.link) return false
        return true
      }

      override fun hashCode(): Int {
        var result = city
        result = 31 * result + driverType
        result = 31 * result + link.hashCode()
        return result
      }

      override fun toString(): String {
        return "TGChannel(city=$city, driver_type=$driverType, link=$link)"
      }
    }
  }

  /** Управляет списком разрешенных для "фейкового" разрешения пакетов. */
  object FakePermissionWhitelist {
    private val fakePermissions = HashSet<String>()
    private var loaded = false

    /**
     * Проверяет, находится ли пакет в белом списке.
     * @param packageName Имя пакета для проверки.
     */
    fun isWhitelisted(packageName: String): Boolean {
      return try {
        loadWhitelist()
        fakePermissions.contains(packageName)
      } catch (e: Exception) {
        false
      }
    }

    /** Загружает белый список из Firebase. */
    fun loadWhitelist(reinit: Boolean = false) {
      if (loaded && !reinit) return
      loaded = true
      // Cleared before parsing, so a reload without the section empties the whitelist.
      fakePermissions.clear()

      settings?.let { root ->
        if (root.has("white_list")) {
          val whiteList = root.getJSONObject("white_list")
          if (whiteList.has("fake_perm")) {
            val fakePerm = whiteList.getJSONObject("fake_perm")
            // Values, not keys, are stored: {"a":"pkg.one"} adds "pkg.one". This is the opposite
            // of parseUuids.
            for (key in fakePerm.keys()) {
              fakePermissions.add(fakePerm.optString(key))
            }
          }
        }
      }
    }
  }

  /**
   * Управляет информацией о текущих праздничных днях.
   */
  object HolidayCalendar {
    enum class HolidayType { DEFAULT, NEW_YEAR, _9_MAY, _8_MARCH, _23_FEBRUARY }

    private var holidays: ArrayList<Triple<HolidayType, Calendar, Calendar>>? = null
    private var holidaysLoaded = false

    /**
     * Возвращает текущий тип праздника в зависимости от даты.
     */
    fun getCurrentHoliday(): HolidayType {
      // Only these two app variants show holidays; every other variant always gets DEFAULT.
      if (AppVariant.getVariant() != AppVariant.Variant.SELTETIA && AppVariant.getVariant() != AppVariant.Variant.CITYMOBIL) {
        return HolidayType.DEFAULT
      }

      // A tester can force a holiday by its enum index: 2 gives _9_MAY, while 0 or an out-of-range
      // value such as 9 falls through to the schedule.
      if (TesterRegistry.hasRole(TesterRegistry.UserRole.TESTER)) {
        val decorType = DebugSettings.getDecorType()
        if (decorType > 0) {
          HolidayType.values().getOrNull(decorType)?.let { return it }
        }
      }

      loadHolidays()

      // Server time is matched against the ranges, and the first match in insertion order wins: 23
      // February, 8 March, 9 May, then New Year.
      val curDate = ServerTime.getCalendar()
      return holidays?.firstOrNull { isWithin(it.second, it.third, curDate) }?.first
        ?: HolidayType.DEFAULT
    }

    /** Загружает информацию о праздниках из Firebase. */
    fun loadHolidays(reinit: Boolean = false) {
      // The list stays null when there is no holidays section, and a reload without that section
      // keeps the old list.
      if (holidaysLoaded && !reinit) return
      holidaysLoaded = true

      settings?.let { root ->
        if (root.has("holidays")) {
          // The year comes from the device clock, while getCurrentHoliday compares against server
          // time.
          val curYear = Calendar.getInstance().get(Calendar.YEAR)
          val holidaysSettings = root.getJSONObject("holidays")
          holidays = ArrayList()

          if (holidaysSettings.has("23_february")) {
            parseHoliday(
                curYear,
                HolidayType._23_FEBRUARY,
                holidaysSettings.getJSONObject("23_february"))
              ?.let { holidays?.add(it) }
          }

          if (holidaysSettings.has("8_march")) {
            parseHoliday(
                curYear,
                HolidayType._8_MARCH,
                holidaysSettings.getJSONObject("8_march"))
              ?.let { holidays?.add(it) }
          }

          if (holidaysSettings.has("9_may")) {
            parseHoliday(curYear, HolidayType._9_MAY, holidaysSettings.getJSONObject("9_may"))
              ?.let { holidays?.add(it) }
          }

          if (holidaysSettings.has("new_year")) {
            parseHoliday(
                curYear,
                HolidayType.NEW_YEAR,
                holidaysSettings.getJSONObject("new_year"))
              ?.let { holidays?.add(it) }
          }
        }
      }
    }

    /**
     * Разбирает JSON-объект для одного праздника.
     */
    private fun parseHoliday(
        curYear: Int,
        holidayType: HolidayType,
        holidaySettings: JSONObject
    ): Triple<HolidayType, Calendar, Calendar>? {
      // Only enabled equal to 1 counts; because leaves arrive as strings, "1" is parsed to 1 here.
      if (holidaySettings.optInt("enabled") != 1) return null
      // Each date string is followed by a dot and the year and then a time, so date_to D and year
      // Y give "D.Y 23:59:59".
      val endThisYear =
          dateParser.parseCalendarWithOffset(
              String.format(endDateFormat, holidaySettings.optString("date_to"), curYear), 180)
      // New Year spans the turn of the year. While now is on or before this year's end date, the
      // range runs from Y-1 to Y; after that date it runs from Y to Y+1. Other holidays use Y for
      // both ends.
      val startYear =
          if (holidayType == HolidayType.NEW_YEAR &&
              endThisYear != null &&
              Calendar.getInstance().timeInMillis <= endThisYear.timeInMillis)
              curYear - 1
          else curYear
      val dateFrom = String.format(startDateFormat, holidaySettings.optString("date_from"), startYear)
      val dateTo =
          String.format(
              endDateFormat,
              holidaySettings.optString("date_to"),
              startYear + if (holidayType == HolidayType.NEW_YEAR) 1 else 0)
      val fromCal = dateParser.parseCalendarWithOffset(dateFrom, 180)

      val toCal = dateParser.parseCalendarWithOffset(dateTo, 180)

      // If either date fails to parse, the holiday is skipped.
      return if (fromCal != null && toCal != null) Triple(holidayType, fromCal, toCal) else null
    }

    /**
     * Both ends are inclusive.
     */
    private fun isWithin(start: Calendar, end: Calendar, value: Calendar): Boolean {
      return start.getTimeInMillis() <= value.getTimeInMillis() && value.getTimeInMillis() <= end.getTimeInMillis()
    }

    /**
     * Start dates begin at midnight and end dates at 23:59:59, so the whole last day is covered.
     */
    private val startDateFormat = "%1\$s.%2\$d 00:00:00"
    private val endDateFormat = "%1\$s.%2\$d 23:59:59"
    private val dateParser = DateFormatter("dd.MM.yyyy HH:mm:ss")
  }
}
