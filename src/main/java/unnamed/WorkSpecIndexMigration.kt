package unnamed

/**
 * Создаёт индекс по period_start_time в таблице workspec
 */
object WorkSpecIndexMigration : ViewCommandAction(7, 8) {
    override fun execute(db: SqliteDatabase) {
        // IF NOT EXISTS lets this run again without failing when the index already exists.
        db.execSql("""
    CREATE INDEX IF NOT EXISTS `index_WorkSpec_period_start_time` ON `workspec`(`period_start_time`)
    """)
    }
}
