/*
 * Room migration from schema 8 to 9 that adds a non-null integer column run_in_foreground to
 * workspec, with existing rows set to 0.
 */
package unnamed

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration8To9 : Migration(8, 9) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("ALTER TABLE workspec ADD COLUMN `run_in_foreground` INTEGER NOT NULL DEFAULT 0")
    }

    companion object {
        val MIGRATION_8_9 = Migration8To9()
    }
}
