/*
 * Keeps one shared SQLite connection, opened lazily by getDatabase and held only through a weak
 * reference, and groups table access into nested objects for geozones, messages, support messages,
 * settings, cache entries and temporary key/value rows. Each table method fetches the connection
 * first and returns an empty list, null, false, 0 or -1 when it is unavailable, so a missing
 * database never reaches callers as an exception. Query failures go to handleError, which prints
 * the trace and shows a toast picked by whether storage is full. SettingsDao puts an in-memory map
 * in front of its table, and TableCleaner.clearAll empties that map after wiping the tables so
 * reads stay consistent with the data. MessageDao records when it last wrote and notifies
 * registered read listeners.
 */
package unnamed

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteFullException
import android.util.Base64
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject
import ru.seltetia.android.pult.application.PultApp
import unnamed.DatabaseHelper.DbTable
import unnamed.DatabaseHelper.DbTable.CACHE
import unnamed.DatabaseHelper.DbTable.MESSAGES
import unnamed.DatabaseHelper.DbTable.SAVED_GEOZONE
import unnamed.DatabaseHelper.DbTable.SETTINGS
import unnamed.DatabaseHelper.DbTable.SUPPORT_MESSAGES
import unnamed.DatabaseHelper.DbTable.TEMPORARY

/**
 * SQLite storage for cache, geozones, messages, support messages, settings and temporary values.
 */
object AppDatabase {

    /**
     * A weak reference lets the connection be collected once no caller holds it. After that, the
     * next getDatabase call opens a new connection.
     */
    private var databaseRef: WeakReference<SQLiteDatabase>? = null

    /**
     * Prints the trace, then shows a toast: SQLiteFullException gets the full-storage message and
     * every other exception gets the generic one. Anything thrown while showing the toast is
     * swallowed, including a null application context failing the !! check, so reporting never
     * raises a second failure from inside a catch block.
     */
    private fun handleError(exp: Exception) {
        exp.printStackTrace()
        try {
            if (exp is SQLiteFullException) {
                ToastHelper.showError(PultApp.getAppContext()!!, ApiErrors.databaseFullError())
            } else {
                ToastHelper.showError(PultApp.getAppContext()!!, ApiErrors.databaseError())
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Returns the connection still held by the weak reference, or else opens a writable database
     * through DatabaseHelper and caches it. The lookup and the open run under a lock on this
     * object, so concurrent callers cannot each create a helper. Returns null when nothing is
     * cached and no context is given, or when opening throws.
     */
    fun getDatabase(context: Context? = PultApp.getAppContext()): SQLiteDatabase? {
        var db: SQLiteDatabase? = null
        synchronized(this) {
            try {
                // we still have weak reference so database instance still exists in memory
                db = databaseRef?.get()
                if (db == null && context != null) {
                    db = DatabaseHelper(context).writableDatabase
                    // Only a database that actually opened replaces the reference.
                    db?.let {
                        databaseRef = WeakReference(db!!)
                    }
                }                
            } catch (exception: Exception) {
                exception.printStackTrace()
                return null
            }
        }

        return db
    }

    /**
     * Deletes rows only; table definitions are left in place.
     */
    object TableCleaner {

        /**
         * Deletes all rows from every table and clears the settings cache.
         */
        fun clearAll() {
            try {
                val db = getDatabase() ?: return
                // Each table gets its own try, so one failing delete does not stop the remaining
                // tables from being emptied.
                for (table in DbTable.values()) {
                    try {
                        db.delete(table.toString(), null, null)
                    } catch (e: Exception) {
                        handleError(e)
                    }
                }
                // Without this, getSetting would keep returning cached values for rows that were
                // just deleted.
                SettingsDao.clearSettingsCache()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Empties one table. It leaves the settings cache untouched, even when given SETTINGS.
         */
        fun clearTable(table: DbTable) {
            try {
                val db = getDatabase() ?: return
                db.delete(table.toString(), null, null)
            } catch (e: Exception) {
                handleError(e)
            }
        }
    }

    /**
     * Geozone rows store an encoded name, a serialized point list and a 0/1 home flag. saveGeozone
     * and setHomeGeozone each clear the existing flag before setting a new one, so their writes
     * leave at most one home row.
     */
    object GeozoneDao {

        fun saveGeozone(data: Geozone, ) {
            val db = getDatabase() ?: return
            try {
                // The old home row is reset before the insert. This is what lets getHomeGeozone
                // simply take the first row with home = 1.
                if (data.isHome) {
                    val updateValues = ContentValues()
                    updateValues.put("home", 0)
                    db.update(SAVED_GEOZONE.toString(), updateValues, "home = 1", null)
                }

                val values = ContentValues()
                values.put("name", Codecs.StringCodec.encode(data.name))
                // The points are written as a string by joinPoints and read back by parseGeoPoints
                // in queryGeozones, so those two formats must stay matched.
                values.put("points", ResponseParser.joinPoints(data.points))
                values.put("home", if (data.isHome) 1 else 0)
                db.insert(SAVED_GEOZONE.toString(), null, values)
            } catch (e: Exception) {
                handleError(e)
            }
        }

        /**
         * Returns true only when a row with that id existed and was deleted.
         */
        fun deleteGeozone(id: Int): Boolean {
            val db = getDatabase() ?: return false
            try {
                return db.delete(SAVED_GEOZONE.toString(), "id = " + id, null) > 0
            } catch (e: Exception) {
                handleError(e)
            }
            return false
        }

        fun getAllGeozones(): List<Geozone> {
            return queryGeozones()
        }

        fun getHomeGeozone(): Geozone? {
            return queryGeozones("home = 1").firstOrNull()
        }

        /**
         * First clears every home flag, then sets it on the given id, and returns whether that
         * second update matched a row. With an unknown id the result is false, and the first
         * update has already cleared the previous home.
         */
        fun setHomeGeozone(id: Int): Boolean {
            val db = getDatabase() ?: return false
            try {
                val values = ContentValues()
                values.put("home", 0)
                db.update(SAVED_GEOZONE.toString(), values, "home = 1", null)

                // The same ContentValues object is reused, so clear drops the old entry before the
                // new flag is put.
                values.clear()
                values.put("home", 1)
                return db.update(SAVED_GEOZONE.toString(), values, "id = " + id, null) > 0
            } catch (e: Exception) {
                handleError(e)
            }
            return false
        }

        /**
         * This is the shared reader for the geozone getters; selection is a raw WHERE clause, or
         * null for all rows. If an exception is thrown partway, the rows added so far are still
         * returned.
         */
        private fun queryGeozones(selection: String? = null): MutableList<Geozone> {
            val resultList = mutableListOf<Geozone>()
            val db = getDatabase() ?: return resultList
            try {
                val c = db.query(SAVED_GEOZONE.toString(), null, selection, null, null, null, null)
                // moveToFirst is false for an empty result, which skips the column lookups and the
                // loop and returns an empty list.
                if (c.moveToFirst()) {
                    val idIndex = c.getColumnIndex("id")
                    val nameIndex = c.getColumnIndex("name")
                    val pointsIndex = c.getColumnIndex("points")
                    val isHomeIndex = c.getColumnIndex("home")

                    do {
                        val id = c.getInt(idIndex)
                        // A name that decodes to null becomes an empty string.
                        val name = Codecs.StringCodec.decode(c.getString(nameIndex)) ?: ""
                        val points = ResponseParser.parseGeoPoints(c.getString(pointsIndex))
                        val isHome = c.getInt(isHomeIndex) == 1

                        val savedPoint = Geozone(id, name, points, isHome)
                        resultList.add(savedPoint)
                    } while (c.moveToNext())
                }
                c.close()
            } catch (e: Exception) {
                handleError(e)
            }
            return resultList
        }

    }

    object MessageDao {

        /**
         * Set to the current time by saveMessage, deleteMessages and markMessageRead before their
         * writes run, whether or not the write then succeeds. It starts at the time this object is
         * initialised.
         */
        var lastWriteTime = System.currentTimeMillis()

        /**
         * Returns the new row id, or -1 when there is no database or the insert throws. salesName
         * is stored in the "phone" column. arg1, arg2 and a non-empty receivedId are only put when
         * present, so otherwise those columns get whatever the table gives them by default.
         */
        fun saveMessage(type: Int, title: String?, data: String, date: Long, read: Boolean, imageUrl1: String?, imageUrl2: String?, salesName: String?, orderLat: Double, orderLng: Double, receivedId: String?, arg1: String? = null, arg2: String? = null)
                : Long {
            val db = getDatabase() ?: return -1
            lastWriteTime = System.currentTimeMillis()
            try {
                val values = ContentValues()
                values.put("type", type)
                values.put("title", title)
                values.put("data", data)
                values.put("date", date)
                // read is stored as a short 0 or 1; getAllMessages reads it back with getShort and
                // compares the result with 1.
                values.put("read", (if (read) 1 else 0).toShort())
                values.put("image_1", imageUrl1)
                values.put("image_2", imageUrl2)
                values.put("phone", salesName)
                values.put("lat", orderLat)
                values.put("lng", orderLng)
                if (arg1 != null) {
                    values.put("arg1", arg1)
                }
                if (arg2 != null) {
                    values.put("arg2", arg2)
                }
                if (receivedId != null && receivedId.isNotEmpty()) {
                    values.put("received_id", receivedId)
                }

                // The insert runs before pruning, so the new row's id counts toward max(id). For
                // example, with max(id) at 250 the prune deletes every row whose id is below 150.
                val index = db.insert(MESSAGES.toString(), null, values)
                // keep only the latest 100 messages
                db.delete(MESSAGES.toString(), "id < (select max(id) - 100 from $MESSAGES);", null)

                return index
            } catch (e: Exception) {
                handleError(e)
            }
            return -1
        }

        /**
         * Checks for a duplicate by server id. A null or empty receivedId runs no query and counts
         * as not received.
         */
        fun hasReceivedMessage(receivedId: String?) : Boolean {
            val db = getDatabase() ?: return false
            try {
                if (receivedId != null && receivedId.isNotEmpty()) {
                    val c = db.query(MESSAGES.toString(), null, "received_id=?", arrayOf(receivedId), null, null, null)
                    val first = c.moveToFirst()
                    c.close()
                    return first
                }
            }catch (e:Exception) {
                handleError(e)
            }
            return false
        }

        /**
         * The ids are joined into an IN list, for example {3, 7} gives "id in (3, 7)". An empty
         * set neither opens the database nor changes lastWriteTime.
         */
        fun deleteMessages(messages: Set<Long>) {
            if (messages.isNotEmpty()) {
                val db = getDatabase() ?: return
                lastWriteTime = System.currentTimeMillis()
                try {
                    db.delete(MESSAGES.toString(), "id in (" + messages.joinToString(", ") + ")", null)
                } catch (e: Exception) {
                    handleError(e)
                }
            }
        }

        /**
         * Called with the row id after markMessageRead has run its update.
         */
        interface MessageReadListener {
            fun onMessageRead(messageId: Long)
        }
        object MessageReadListeners : BaseStore<MessageReadListener>()

        /**
         * Sets read to 1 and then notifies listeners on the calling thread. The number of updated
         * rows is not checked, so listeners are told even when no row had that id.
         */
        fun markMessageRead(messageId: Long) {
            val db = getDatabase() ?: return
            lastWriteTime = System.currentTimeMillis()

            try {
                val updateValues = ContentValues()
                updateValues.put("read", 1.toShort())
                db.update(MESSAGES.toString(), updateValues, "id = " + messageId, null)

                if (MessageReadListeners.hasCallbacks()) {
                    // The loop walks the list returned by copyCallbacks rather than the store
                    // itself.
                    val callbacks = MessageReadListeners.copyCallbacks()
                    for (callback in callbacks) {
                        callback.onMessageRead(messageId)
                    }
                }
            } catch (e: Exception) {
                handleError(e)
            }
        }

        /**
         * Counts rows with read = 0 across all message types; returns 0 when there is no database
         * or the count fails.
         */
        fun getUnreadCount(): Long {
            val db = getDatabase() ?: return 0
            try {
                return DatabaseUtils.queryNumEntries(db, MESSAGES.toString(), "read = 0")
            } catch (e: Exception) {
                handleError(e)
            }
            return 0L
        }

        /**
         * Returns every message row in the order the query yields them, with the stored
         * millisecond date turned into a Calendar by CalendarUtils.calendarAt.
         */
        fun getAllMessages(): List<Message> {
            val messages = mutableListOf<Message>()
            val db = getDatabase() ?: return messages
            try {
                val c = db.query(MESSAGES.toString(), null, null, null, null, null, null)

                // Iterate the cursor
                if (c.moveToFirst()) {

                    val indexId = c.getColumnIndex("id")
                    val indexType = c.getColumnIndex("type")
                    val indexTitle = c.getColumnIndex("title")
                    val indexData = c.getColumnIndex("data")
                    val indexDate = c.getColumnIndex("date")
                    val indexRead = c.getColumnIndex("read")

                    val indexImageUrl1 = c.getColumnIndex("image_1")
                    val indexImageUrl2 = c.getColumnIndex("image_2")
                    val indexSalesName = c.getColumnIndex("phone")

                    val indexOrderLat = c.getColumnIndex("lat")
                    val indexOrderLng = c.getColumnIndex("lng")

                    val indexArg1 = c.getColumnIndex("arg1")
                    val indexArg2 = c.getColumnIndex("arg2")

                    do {
                        // a broken row stops reading; messages read so far are returned
                        try {
                            val id = c.getInt(indexId).toLong()
                            val type = MessageType2.findByType(c.getInt(indexType))
                            val title = c.getString(indexTitle)
                            // The explicit non-null String type makes a NULL data column throw
                            // here. That is one way a row ends the read through the inner catch.
                            val data: String = c.getString(indexData)
                            val date = c.getLong(indexDate)

                            val read = c.getShort(indexRead).toInt() == 1
                            val imageUrl1 = c.getString(indexImageUrl1)
                            val imageUrl2 = c.getString(indexImageUrl2)
                            val phone = c.getString(indexSalesName)
                            val lat = c.getDouble(indexOrderLat)
                            val lng = c.getDouble(indexOrderLng)

                            val arg1 = c.getString(indexArg1)
                            val arg2 = c.getString(indexArg2)

                            val message = Message(id, type, title, data, CalendarUtils.calendarAt(date), read, imageUrl1, imageUrl2, phone, lat, lng, arg1, arg2)
                            messages += message
                        }catch (e : Exception) {
                            handleError(e)
                            return messages
                        }
                    } while (c.moveToNext())
                }
                c.close()

            } catch (e: Exception) {
                handleError(e)
            }

            return messages
        }

    }

    /**
     * Support chat rows, filtered by MessageType2 and pruned on each insert in the same way as
     * messages.
     */
    object SupportMessageDao {

        /**
         * Returns the new row id or -1. Status is stored as the enum ordinal, so reordering
         * SupportStatus constants changes the meaning of rows already saved.
         */
        fun saveSupportMessage(model: SupportMessage) : Long {
            val db = getDatabase() ?: return -1

            val values = ContentValues()
            try {
                values.put("message", model.text)
                values.put("date", model.date.timeInMillis)
                values.put("status", model.status.ordinal.toShort())
                values.put("own_message", Logger.boolToString(model.isOwnMessage).toShort())
                values.put("read", Logger.boolToString(model.isRead).toShort())
                values.put("type", model.type.type)

                // Pruning happens after the insert, so it takes the new row's id into account.
                val index = db.insert(SUPPORT_MESSAGES.toString(), null, values)
                // keep only the latest 100 messages
                db.delete(SUPPORT_MESSAGES.toString(), "id < (select max(id) - 100 from $SUPPORT_MESSAGES);", null)

                return index
            } catch (e: Exception) {
                handleError(e)
            }
            return -1
        }


        fun deleteSupportMessages(messages: Set<Long>) {
            if (messages.isNotEmpty()) {
                try {
                    val db = getDatabase() ?: return
                    db.delete(SUPPORT_MESSAGES.toString(), "id in (" + messages.joinToString(", ") + ")", null)
                } catch (e: Exception) {
                    handleError(e)
                }
            }
        }

        /**
         * Reads the rows whose type column equals messageType.type.
         */
        fun getSupportMessages(messageType: MessageType2): List<SupportMessage> {
            val messages: MutableList<SupportMessage> = mutableListOf()
            try {
                val db = getDatabase() ?: return messages
                val c = db.query(SUPPORT_MESSAGES.toString(), null, "type = " + messageType.type, null, null, null, null)

                if (c.moveToFirst()) {

                    val id = c.getColumnIndex("id")
                    val message = c.getColumnIndex("message")
                    val date = c.getColumnIndex("date")
                    val status = c.getColumnIndex("status")
                    val own = c.getColumnIndex("own_message")
                    val read = c.getColumnIndex("read")
                    val type = c.getColumnIndex("type")

                    do {
                        // Each local val in the loop shadows the column-index val of the same
                        // name. Inside its own initializer, though, the name still refers to the
                        // index, so c.getInt(type) reads the right column. Any stored type other
                        // than REQUEST_MONEY's value is read as FEEDBACK.
                        val type = if (c.getInt(type) == MessageType2.REQUEST_MONEY.type) MessageType2.REQUEST_MONEY else MessageType2.FEEDBACK
                        val id = c.getInt(id).toLong()
                        val message: String = c.getString(message)
                        val date = CalendarUtils.calendarAt(c.getLong(date))
                        // An ordinal outside the current enum, for example 7 when SupportStatus
                        // has fewer constants, falls back to NOT_SENT instead of throwing.
                        val status = SupportStatus.values().getOrNull(c.getInt(status)) ?: SupportStatus.NOT_SENT
                        val own = c.getShort(own).toInt() == 1
                        val read = c.getShort(read).toInt() == 1
                        val supportMessage = SupportMessage(id, message, date, status, type, own, read)
                        messages += supportMessage
                    } while (c.moveToNext())
                }
                c.close()
            } catch (e: Exception) {
                handleError(e)
            }

            return messages
        }

        /**
         * Counts unread rows of every support type together.
         */
        fun getUnreadSupportCount(): Long {
            try {
                val db = getDatabase() ?: return 0
                return DatabaseUtils.queryNumEntries(db, SUPPORT_MESSAGES.toString(), "read = 0")
            } catch (e: Exception) {
                handleError(e)
            }
            return 0L
        }

        /**
         * Marks every row of the given type as read, whatever its status.
         */
        fun markSupportMessagesRead(messageType: MessageType2) {
            try {
                val db = getDatabase() ?: return
                val updateValues = ContentValues()
                updateValues.put("read", 1.toShort())
                db.update(SUPPORT_MESSAGES.toString(), updateValues, "type = " + messageType.type, null)
            } catch (e: Exception) {
                handleError(e)
            }
        }


        /**
         * Writes the new status as its ordinal, matching how getSupportMessages decodes it.
         */
        fun updateSupportStatus(id: Long, status: SupportStatus) {
            try {
                val db = getDatabase() ?: return
                val updateValues = ContentValues()
                updateValues.put("status", status.ordinal.toShort())
                db.update(SUPPORT_MESSAGES.toString(), updateValues, "id = " + id, null)
            } catch (e: Exception) {
                handleError(e)
            }
        }


    }


    object SettingsDao {

        /**
         * Stores misses as well as hits: a CachedSetting with a null value means the key is known
         * to be absent. containsKey is what tells "not loaded yet" apart from "absent".
         */
        private val settingsCache = ConcurrentHashMap<String, CachedSetting>()

        @Synchronized
        fun deleteSetting(key: String) {
            // The cache entry is removed before the delete, so even if the delete fails, the next
            // getSetting goes back to the table.
            settingsCache.remove(key)
            try {
                val db = getDatabase() ?: return
                db.execSQL("DELETE FROM $SETTINGS WHERE key=?;", arrayOf<Any?>(key))
            } catch (e: Exception) {
                handleError(e)
            }
        }


        /**
         * A null or empty key returns null without touching the database or the map. A cached key
         * returns at once, and otherwise the table result, found or not, is cached. If the query
         * throws, nothing is cached and the result is null.
         */
        @Synchronized
        fun getSetting(key: String?): String? {
            if (key == null || key.isEmpty()) {
                return null
            }

            if (settingsCache.containsKey(key)) {
                return settingsCache[key]!!.value
            } else {
                val db = getDatabase() ?: return null
                try {
                    val c = db.query(SETTINGS.toString(), arrayOf("key", "value"), "key=?", arrayOf(key), null, null, null)
                    var result: String? = null
                    if (c.moveToFirst()) {
                        do {
                            // Index 1 is "value" because of the projection order given above. If
                            // several rows match, the last one wins.
                            result = c.getString(1)
                        } while (c.moveToNext())
                    }
                    c.close()

                    // missing values are cached as null too
                    settingsCache[key] = CachedSetting(result)
                    return result
                } catch (e: Exception) {
                    handleError(e)
                }
            }
            return null
        }

        /**
         * A null value for a cached key removes the setting. A null value for a key not in the map
         * writes nothing. A value equal to the cached one returns without a write. In all other
         * cases the row is upserted, and the map is updated only after the SQL succeeds.
         */
        @Synchronized
        fun putSetting(key: String, value: String?) {
            if (settingsCache.containsKey(key)) {
                if (value == null) {
                    // Runs on the same thread under the same monitor, which is reentrant.
                    // Afterwards value is null, so the insert below is skipped.
                    deleteSetting(key)
                } else if (settingsCache[key]?.value == value) {
                    // value already set
                    return
                }
            }

            val db = getDatabase()
            if (db == null) {
                Logger.logDebug("DBUtils", "DB == NULL")
                return
            }

            if (value != null) {
                try {
                    db.execSQL("INSERT OR REPLACE INTO $SETTINGS (key, value) VALUES (?, ?);", arrayOf<Any?>(key, value))
                    settingsCache[key] = CachedSetting(value)
                } catch (e: Exception) {
                    Logger.logDebug("DBUtils", "SETTINGS SET " + e.message)
                    handleError(e)
                }
            }
        }

        /**
         * Not synchronized; the ConcurrentHashMap clear is enough for the call from
         * TableCleaner.clearAll.
         */
        fun clearSettingsCache() {
            settingsCache.clear()
        }

    }

    object CacheDao {

        /**
         * Both timestamps are server-time milliseconds taken from the stored row.
         */
        data class CachedData(val data: JSONObject, val createdTimestamp: Long, val expireTimestamp: Long)

        // marks data stored encoded and in Base64
        private const val DATA_PREFIX = "@zp+"

        /**
         * The JSON text is compressed by Codecs.Compressor, Base64-encoded without line breaks and
         * prefixed with DATA_PREFIX, so getCache can tell it apart from unprefixed text. Rows are
         * keyed by the encoded spec name, and a constraint conflict replaces the existing row.
         */
        fun putCache(context: Context? = PultApp.getAppContext(), value: JSONObject, cacheInfo: CacheDetails) {
            val db = getDatabase(context) ?: return

            val data = value.toString()
            try {
                val dataValue = DATA_PREFIX + Base64.encodeToString(Codecs.Compressor.compress(data), Base64.NO_WRAP)

                val spec = CacheDetails.CacheInfoFactory.toSpec(cacheInfo)
                val values = ContentValues()
                val key = encodeKey(spec.name)
                values.put("created", TimeUtils.getServerTimeMillis())
                values.put("key", key)
                values.put("data", dataValue)
                values.put("cache_version", spec.version)
                // The expiry is an absolute server time stored as text. For example, a ttl of 5
                // MINUTES at server time 1000000 stores "1300000".
                values.put("time_to_life", (spec.ttlUnit.toMillis(spec.ttl) + TimeUtils.getServerTimeMillis()).toString())
                db.insertWithOnConflict(CACHE.toString(), null, values, SQLiteDatabase.CONFLICT_REPLACE)
            } catch (e: Exception) {
                handleError(e)
            }
        }


        /**
         * Reads the first row for the key. An expired row, or one whose cache_version differs from
         * the spec version, is deleted and the method returns null. Otherwise prefixed data is
         * decoded and decompressed, while unprefixed data is parsed as plain JSON. A failure to
         * parse the JSON goes to handleError and also returns null.
         */
        fun getCache(context: Context? = PultApp.getAppContext(), cacheInfo: CacheDetails): CachedData? {
            try {
                val db = getDatabase(context) ?: return null

                val spec = CacheDetails.CacheInfoFactory.toSpec(cacheInfo)
                val key = encodeKey(spec.name)

                var result: String? = null
                val c = db.query(CACHE.toString(), null, "KEY = '" + key + "'", null, null, null, null);
                var creationTime = 0L
                var timeToLife = 0L
                // only one cache data per one cache key
                if (c.moveToFirst()) {

                    val dataIndex = c.getColumnIndex("data")
                    val timeoutIndex = c.getColumnIndex("time_to_life")
                    val createdIndex = c.getColumnIndex("created")
                    val cacheVersionIndex = c.getColumnIndex("cache_version")

                    val timeToLifeStr: String = c.getString(timeoutIndex)
                    // Text that is not a number leaves timeToLife at 0. That is in the past, so
                    // the row counts as expired and is deleted.
                    timeToLifeStr.toLongOrNull()?.let { timeToLife = it }

                    creationTime = c.getLong(createdIndex)
                    if (isExpired(timeToLife) || c.getInt(cacheVersionIndex) != spec.version) {
                        // expired or outdated data is removed
                        val rowId = c.getInt(0)
                        db.delete(CACHE.toString(), "ID = $rowId", null)
                    } else {
                        result = c.getString(dataIndex)
                        if (result != null && result.startsWith(DATA_PREFIX)) {
                            val etalonStr = Base64.decode(result.substring(DATA_PREFIX.length), Base64.NO_WRAP)
                            result = Codecs.Compressor.decompress(etalonStr)
                        }
                    }
                }
                c.close()

                result?.let {
                    return CachedData(JSONObject(it), creationTime, timeToLife)
                }
            } catch (e: Exception) {
                handleError(e)
            }
            return null
        }

        /**
         * allCache takes precedence over cacheInfo. With neither given, nothing is deleted.
         */
        fun clearCache(context: Context? = PultApp.getAppContext(), cacheInfo: CacheDetails? = null, allCache: Boolean = false) {
            val db = getDatabase(context) ?: return
            try {
                if (allCache) {
                    db.delete(CACHE.toString(), null, null)
                } else if (cacheInfo != null) {
                    val spec = CacheDetails.CacheInfoFactory.toSpec(cacheInfo)
                    db.delete(CACHE.toString(), "KEY = '" + encodeKey(spec.name) + "'", null)
                }
            } catch (e: Exception) {
                handleError(e)
            }
        }

        /**
         * Spaces are stripped before encoding, so "Order List" and "OrderList" map to the same
         * row.
         */
        private fun encodeKey(name: String): String = Codecs.KeyCodec.encode(name.replace(" ", ""))

        private fun isExpired(time: Long): Boolean {
            // The comparison is inclusive: an expiry equal to the current server time already
            // counts as expired.
            return TimeUtils.getServerTimeMillis() >= time
        }

    }

    object TemporaryDao {


        /**
         * Rows store the constant's name, so renaming a constant leaves its existing rows
         * unreachable under the new name.
         */
        enum class TemporaryCategory {
            ORDER_TO_CONFIRM,
            SELECTION_SETTINGS,
            LAST_RESERVATION_ADDRESS,
            CROSSED_ORDER_POINTS,
            DIDNT_SEND_TICKETS,
            CHAT_VIEWED_MSG,
            CUSTOM_END_POINTS;
        }


        /**
         * Returns the value of the first row for the key, or null if there is none, or if that
         * row's value is NULL.
         */
        fun getTemporaryValue(category: TemporaryCategory, key: String): String? {
            return getTemporaryList(category, key).getOrNull(0)?.second
        }

        /**
         * A null or empty key selects every row of the category. For example, the key "a" gives
         * "category = ? and key = ?" with arguments [category name, "a"]. Query failures return
         * whatever rows were collected before the error.
         */
        fun getTemporaryList(category: TemporaryCategory, key: String? = null): List<Pair<String, String?>> {
            val resultList: MutableList<Pair<String, String?>> = mutableListOf()

            val db = getDatabase() ?: return resultList
            try {
                val selection = "category = ?" + if (key.isNullOrEmpty()) "" else " and key = ?"
                val selectionArgs = if (key.isNullOrEmpty()) arrayOf(category.name) else arrayOf(category.name, key)
                val c = db.query(TEMPORARY.toString(), null, selection, selectionArgs, null, null, null)
                if (c.moveToFirst()) {
                    val keyIndex = c.getColumnIndex("key")
                    val valueIndex = c.getColumnIndex("value")
                    do {
                        val key1 = c.getString(keyIndex)
                        val value = c.getString(valueIndex)
                        resultList.add(key1 to value)
                    } while (c.moveToNext())
                }
                c.close()
            } catch (e: Exception) {
                handleError(e)
            }
            return resultList
        }

        /**
         * Writes a single row, replacing any row it conflicts with under the table's constraints.
         */
        fun putTemporary(category: TemporaryCategory, key: String, value: String) {

            val db = getDatabase() ?: return
            try {
                val values = ContentValues()
                values.put("category", category.name) // enum для бази
                values.put("key", key)
                values.put("value", value) // значение

                db.insertWithOnConflict(TEMPORARY.toString(), null, values, SQLiteDatabase.CONFLICT_REPLACE)
            } catch (e: Exception) {
                handleError(e)
            }
        }

        /**
         * Inserts one row per value under the same category and key, with no surrounding
         * transaction. A failure partway leaves the earlier rows written.
         */
        fun putTemporaryList(category: TemporaryCategory, key: String, values: Collection<String>) {
            val db = getDatabase() ?: return
            try {
                for (value in values) {
                    val vals = ContentValues()
                    vals.put("category", category.name) // enum для бази
                    vals.put("key", key)
                    vals.put("value", value) // значение
                    db.insertWithOnConflict(TEMPORARY.toString(), null, vals, SQLiteDatabase.CONFLICT_REPLACE)
                }
            } catch (e: Exception) {
                handleError(e)
            }
        }

        /**
         * Uses the same rule as getTemporaryList: without a key, every row of the category is
         * deleted.
         */
        fun clearTemporary(category: TemporaryCategory, key: String? = null) {
            val db = getDatabase() ?: return
            try {
                val whereClause = "category = ?" + if (key.isNullOrEmpty()) "" else " and key = ?"
                val whereArgs = if (key.isNullOrEmpty()) arrayOf(category.name) else arrayOf(category.name, key)
                db.delete(TEMPORARY.toString(), whereClause, whereArgs)
            } catch (e: Exception) {
                handleError(e)
            }
        }
    }



}
