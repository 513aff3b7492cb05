package unnamed

/** The saved app language, as some classes name [LocaleManager]. */
typealias LocaleHelper = LocaleManager
