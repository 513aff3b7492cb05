/*
 * Holds the settings Room uses to open a database, all fixed at construction. multiInstanceEnabled
 * is derived once from whether a multi-instance invalidation service intent was given, and
 * isMigrationRequired decides whether a version change must go through migrations.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import java.io.File
import java.io.InputStream
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import androidx.room.RoomDatabase
import androidx.room.migration.AutoMigrationSpec
import androidx.sqlite.db.SupportSQLiteOpenHelper

open class RoomDatabaseConfiguration @SuppressLint("LambdaLast") constructor(
    @JvmField val context: Context,
    @JvmField val name: String?,
    @JvmField val sqliteOpenHelperFactory: SupportSQLiteOpenHelper.Factory,
    @JvmField val migrationContainer: RoomDatabase.MigrationContainer,
    @JvmField val callbacks: List<RoomDatabase.Callback>?,
    @JvmField val allowMainThreadQueries: Boolean,
    @JvmField val journalMode: RoomDatabase.JournalMode,
    @JvmField val queryExecutor: Executor,
    @JvmField val transactionExecutor: Executor,
    @JvmField val multiInstanceInvalidationServiceIntent: Intent?,
    @JvmField val requireMigration: Boolean,
    @JvmField val allowDestructiveMigrationOnDowngrade: Boolean,
    val migrationNotRequiredFrom: Set<Int>?,
    @JvmField val copyFromAssetPath: String?,
    @JvmField val copyFromFile: File?,
    @JvmField val copyFromInputStream: Callable<InputStream>?,
    prepackagedDatabaseCallback: RoomDatabase.PrepackagedDatabaseCallback?,
    @JvmField val typeConverters: List<Any>,
    @JvmField val autoMigrationSpecs: List<AutoMigrationSpec>
) {
    @JvmField
    val multiInstanceEnabled: Boolean

    init {
        multiInstanceEnabled = (multiInstanceInvalidationServiceIntent != null)
    }

    /**
     * Returns true if a migration from [fromVersion] to [toVersion] is required.
     */
    open fun isMigrationRequired(fromVersion: Int, toVersion: Int): Boolean {
        // A downgrade with destructive downgrade allowed never requires a migration, so going from
        // 3 to 2 returns false. Otherwise a migration is required when requireMigration is set and
        // fromVersion is not in migrationNotRequiredFrom.
        if (fromVersion > toVersion && allowDestructiveMigrationOnDowngrade) {
            return false
        }
        return requireMigration && (migrationNotRequiredFrom == null || !migrationNotRequiredFrom.contains(
            fromVersion
        ))
    }
}
