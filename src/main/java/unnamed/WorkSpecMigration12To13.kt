package unnamed

object WorkSpecMigration12To13 : ViewCommandAction(12, 13) {
    /**
     * Replaces NULLs: the network type becomes 0 and the content URI triggers become an empty
     * blob.
     */
    override fun execute(db: SqliteDatabase) {
        db.execSql("UPDATE workspec SET required_network_type = 0 WHERE required_network_type IS NULL ")
        db.execSql("UPDATE workspec SET content_uri_triggers = x'' WHERE content_uri_triggers is NULL")
    }
}
