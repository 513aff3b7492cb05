package unnamed

class Migration8To9 : ViewCommandAction(8, 9) {
    override fun execute(db: SqliteDatabase) {
        // NOT NULL needs DEFAULT 0 so existing rows get a value when the column is added.
        db.execSql("ALTER TABLE workspec ADD COLUMN `run_in_foreground` INTEGER NOT NULL DEFAULT 0")
    }

    companion object {
        val MIGRATION_8_9 = Migration8To9()
    }
}
