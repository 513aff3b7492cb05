package unnamed

/** A question of the rate-the-franchise form; [rating] is what the driver gives it. */
class QueueItem(val id: String, val title: String) {
    var rating: Int = 0
}
