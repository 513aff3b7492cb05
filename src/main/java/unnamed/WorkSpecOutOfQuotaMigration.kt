package unnamed

// переход схемы базы с версии 11 на 12
object WorkSpecOutOfQuotaMigration : ViewCommandAction(11, 12) {
    override fun execute(db: SqliteDatabase) {
        // SQLite cannot add a NOT NULL column without a default, so existing rows get 0.
        db.execSql("ALTER TABLE workspec ADD COLUMN `out_of_quota_policy` INTEGER NOT NULL DEFAULT 0")
    }
}
