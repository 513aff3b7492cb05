/*
 * Creates and migrates the app's SQLite database file db.db at schema version 3 through
 * SQLiteOpenHelper. On a fresh install onCreate builds six tables: cache, a temporary category and
 * key store, settings, messages, support messages and saved geozones. On an existing file,
 * onUpgrade adds the columns the messages table gained in later versions. Table names come from
 * the DbTable enum, whose toString supplies the SQL name when it is interpolated into a statement.
 * Each create method uses create table if not exists and catches its own exceptions, so one
 * failing table does not stop the others.
 */
package unnamed

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import unnamed.DatabaseHelper.DbTable.*

class DatabaseHelper(context: Context) :
        SQLiteOpenHelper(context, "db.db", null, 3) {


    // Runs only when the database file does not yet exist. The messages table created here already
    // has title, arg1 and arg2, so new installs need no upgrade steps.
    override fun onCreate(db: SQLiteDatabase) {
        createCacheTable(db)
        createTemporaryTable(db)
        createSettingsTable(db)
        createMessagesTable(db)
        createSupportMessagesTable(db)
        createSavedGeozoneTable(db)
    }

    // Steps are cumulative by old version: upgrading from 1 to 3 runs both blocks, and from 2 to 3
    // only the second. Each block runs inside runCatching, so a failing ALTER, such as adding a
    // column that already exists, is discarded and the upgrade still completes.
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion <= 1) {
            kotlin.runCatching {
                db.execSQL("ALTER TABLE $MESSAGES ADD COLUMN title text")
            }
        }

        if (oldVersion <= 2) {
            // Both columns share one runCatching, so if adding arg1 throws, arg2 is not attempted.
            kotlin.runCatching {
                db.execSQL("ALTER TABLE $MESSAGES ADD COLUMN arg1 text")
                db.execSQL("ALTER TABLE $MESSAGES ADD COLUMN arg2 text")
            }
        }
    }

    // Delegates to the SQLiteOpenHelper default, which throws on a downgrade instead of changing
    // the schema.
    override fun onDowngrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        super.onDowngrade(db, oldVersion, newVersion)
    }

    // Stores keyed cache rows with a unique key, plus a cache_version and time_to_life for each
    // entry. Unlike the other create methods, a failure here is swallowed without logging.
    fun createCacheTable(db: SQLiteDatabase) {
        try {
            db.execSQL(
                    "create table if not exists $CACHE (id integer primary key autoincrement," +
                            "created long," + "key text unique," + "data text," + "cache_version integer," + "time_to_life text);")
        } catch (ex: Exception) {
            // ignore
        }
    }

    fun createMessagesTable(db: SQLiteDatabase) {
        try {
            db.execSQL(
                    "create table if not exists $MESSAGES (id integer primary key autoincrement," +
                            "type integer," + "title text," + "data text," + "date long," + "read short," + "lat double," +
                            "lng double," + "phone text," + "received_id text," + "arg1 text," + "arg2 text," + "image_1 text," + "image_2 text" +
                            ");"
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun createSavedGeozoneTable(db: SQLiteDatabase) {
        try {
            db.execSQL(
                    "create table if not exists $SAVED_GEOZONE (id integer primary key autoincrement," +
                            "name text," + "points text," + "home integer" +
                            ");"
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun createSupportMessagesTable(db: SQLiteDatabase) {
        try {
            db.execSQL(
                    "create table if not exists $SUPPORT_MESSAGES (id integer primary key autoincrement," +
                            "message text," + "date long," + "status integer," + "read short," + "type integer," + "own_message short" +
                            ");"
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun createTemporaryTable(db: SQLiteDatabase) {
        try {
            db.execSQL(
                    "create table if not exists $TEMPORARY (id integer primary key autoincrement," +
                            "category text," + "key text," + "value text);"
            )
            // Makes each category and key pair unique. This statement has no if-not-exists clause,
            // so running it when the index already exists throws into the catch below, after the
            // table statement has already succeeded.
            db.execSQL("CREATE UNIQUE INDEX category_key_index ON $TEMPORARY (category, key);")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // A single key and value store, with the key unique across the table.
    fun createSettingsTable(db: SQLiteDatabase) {
        try {
            db.execSQL(
                    "create table if not exists $SETTINGS (id integer primary key autoincrement," +
                            "key text unique," + "value text" +
                            ");"
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {}

    // Maps each table constant to its SQL name. The star import of its entries lets statements
    // above write $CACHE and get table_cache through toString.
    enum class DbTable(private val _name: String) {
        TEMPORARY("table_temporary"), CACHE("table_cache"), SETTINGS("table_settings"),
        MESSAGES("table_messages"), SUPPORT_MESSAGES("table_support_messages"), SAVED_GEOZONE("table_saved_geozone");

        override fun toString(): String {
            return _name
        }
    }

}

/**
 * Lets other code name the enum as DbTable without the DatabaseHelper qualifier.
 */
typealias DbTable = DatabaseHelper.DbTable
