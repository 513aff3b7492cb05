package unnamed

/** Log tags of the constraint trackers ([StateTracker]). */
object LogTags {
    private val TRACKER_TAG = Logger2.createTag("ConstraintTracker")

    fun trackerTag(): String = TRACKER_TAG
}
