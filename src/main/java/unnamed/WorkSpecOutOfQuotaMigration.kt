/*
 * Room migration from schema 11 to 12 adds a non-null integer out_of_quota_policy column to
 * workspec. The DEFAULT 0 fills existing rows.
 */
package unnamed

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

// переход схемы базы с версии 11 на 12
object WorkSpecOutOfQuotaMigration : Migration(11, 12) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("ALTER TABLE workspec ADD COLUMN `out_of_quota_policy` INTEGER NOT NULL DEFAULT 0")
    }
}
