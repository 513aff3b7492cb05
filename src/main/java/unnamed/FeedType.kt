package unnamed

enum class FeedType(val type : Int) {

    UNKNOWN(-1),
    PAID_FEED(0);

    val id: Int get() = type

    companion object {
        fun fromId(type: Int): FeedType = fromType(type)

        /**
         * Does a linear scan over all constants. An unmatched code such as 5 yields UNKNOWN rather
         * than throwing.
         */
        fun fromType(type: Int): FeedType {
            for (feedType in values()) {
                if (feedType.type == type)
                    return feedType
            }

            return UNKNOWN
        }
    }

}

/** Notices and pushes carry this type. */
typealias NoticeType = FeedType
typealias PushMessageType = FeedType
