package unnamed

/**
 * The notification part of a push in the old format: title, body, image address and the push's
 * data entries.
 */
class PushNotification(
    val title: String?,
    val body: String?,
    val imageUrl: String?,
    val data: Map<String, String>
)
