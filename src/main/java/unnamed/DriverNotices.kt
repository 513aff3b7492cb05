package unnamed

import kotlin.math.abs

/**
 * The driver's current notices: the notices the server marked important, kept as messages, that
 * are still unread. They are read again from the database at most once a minute unless forced.
 */
object DriverNotices {

    class Notices(val items: List<Message>)

    private const val RELOAD_PERIOD_MS = 60_000L

    @Volatile
    private var current: Notices? = null
    @Volatile
    private var loadedAt = -1L

    fun getCurrent(): Notices? = current

    fun reload(force: Boolean = false) {
        if (!force && abs(System.currentTimeMillis() - loadedAt) < RELOAD_PERIOD_MS) return
        loadedAt = System.currentTimeMillis()
        current = Notices(AppDatabase.MessageDao.getAllMessages().filter {
            !it.read && (it.type == MessageType2.IMPORTANT || it.type == MessageType2.NEED_RESEND_DOCS)
        })
    }

    /** Forgets the notices read so far, so the next reload reads them anew. */
    fun clear() {
        current = null
        loadedAt = -1L
    }
}
