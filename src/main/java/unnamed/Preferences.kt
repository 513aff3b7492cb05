package unnamed

/**
 * The local tables as account and reply handling clear and count them.
 */
object Preferences {
    val TableCleaner get() = AppDatabase.TableCleaner

    object Messages {
        fun unreadCount(): Int = AppDatabase.MessageDao.getUnreadCount().toInt()

        /** Stores a message; returns its row id, or -1 when it could not be stored. */
        fun add(type: Int, title: String?, data: String, date: Long, read: Boolean, image1: String?, image2: String?, phone: String?,
                lat: Double, lng: Double, receivedId: String?, arg1: String? = null, arg2: String? = null): Long =
            AppDatabase.MessageDao.saveMessage(type, title, data, date, read, image1, image2, phone, lat, lng, receivedId, arg1, arg2)
    }

    object Notifications {
        fun unseenCount(): Int = AppDatabase.SupportMessageDao.getUnreadSupportCount().toInt()
    }
}
