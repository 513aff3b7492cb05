package unnamed

/**
 * Top-level public value, visible as `tag` across package unnamed.
 */
val tag: String = Logger.tagWithPrefix("WrkDbPathHelper")

// Side files SQLite keeps next to a database file
val suffixes = arrayOf("-journal", "-shm", "-wal")
