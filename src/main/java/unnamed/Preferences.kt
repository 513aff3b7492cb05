package unnamed

/**
 * The local tables as account and reply handling clear and count them.
 */
object Preferences {
    val TableCleaner get() = AppDatabase.TableCleaner

    object Messages {
        fun unreadCount(): Int = AppDatabase.MessageDao.getUnreadCount().toInt()
    }

    object Notifications {
        fun unseenCount(): Int = AppDatabase.SupportMessageDao.getUnreadSupportCount().toInt()
    }
}
