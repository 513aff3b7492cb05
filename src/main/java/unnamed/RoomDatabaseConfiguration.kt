package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import java.io.File
import java.io.InputStream
import java.util.concurrent.Callable
import java.util.concurrent.Executor

open class RoomDatabaseConfiguration @SuppressLint("LambdaLast") constructor(
    @JvmField val context: Context,
    @JvmField val name: String?,
    @JvmField val sqliteOpenHelperFactory: wo3.c,
    @JvmField val migrationContainer: xb3.e,
    @JvmField val callbacks: List<xb3.b>?,
    @JvmField val allowMainThreadQueries: Boolean,
    @JvmField val journalMode: xb3.d,
    @JvmField val queryExecutor: Executor,
    @JvmField val transactionExecutor: Executor,
    @JvmField val multiInstanceInvalidationServiceIntent: Intent?,
    @JvmField val requireMigration: Boolean,
    @JvmField val allowDestructiveMigrationOnDowngrade: Boolean,
    val migrationNotRequiredFrom: Set<Int>?,
    @JvmField val copyFromAssetPath: String?,
    @JvmField val copyFromFile: File?,
    @JvmField val copyFromInputStream: Callable<InputStream>?,
    prepackagedDatabaseCallback: xb3.f?,
    @JvmField val typeConverters: List<Any>,
    @JvmField val autoMigrationSpecs: List<li>
) {
    @JvmField
    val multiInstanceEnabled: Boolean

    /**
     * Multi-instance invalidation is on exactly when a service intent is given.
     */
    init {
        multiInstanceEnabled = (multiInstanceInvalidationServiceIntent != null)
    }

    /**
     * Returns true if a migration from [fromVersion] to [toVersion] is required.
     */
    open fun isMigrationRequired(fromVersion: Int, toVersion: Int): Boolean {
        // A downgrade needs no migration when destructive downgrade is allowed, whatever
        // requireMigration says.
        if (fromVersion > toVersion && allowDestructiveMigrationOnDowngrade) {
            return false
        }
        // Otherwise a migration is required only if requireMigration is set and fromVersion is not
        // in migrationNotRequiredFrom. A null set exempts no version.
        return requireMigration && (migrationNotRequiredFrom == null || !migrationNotRequiredFrom.contains(
            fromVersion
        ))
    }
}
