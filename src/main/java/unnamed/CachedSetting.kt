package unnamed

/** A settings row as cached in memory; [value] is null for a row that is not there. */
class CachedSetting(val value: String?)
