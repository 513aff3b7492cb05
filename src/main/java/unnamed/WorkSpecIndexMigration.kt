/*
 * Room migration from schema 7 to 8 that adds an index on period_start_time; IF NOT EXISTS avoids
 * failure when the index already exists.
 */
package unnamed

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Создаёт индекс по period_start_time в таблице workspec
 */
object WorkSpecIndexMigration : Migration(7, 8) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("""
    CREATE INDEX IF NOT EXISTS `index_WorkSpec_period_start_time` ON `workspec`(`period_start_time`)
    """)
    }
}
