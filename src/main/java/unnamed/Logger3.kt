package unnamed

/** The WorkManager copies' logger under the name some of them use: [Logger2]. */
object Logger3 {
    val instance: Logger2 get() = Logger2.getInstance()

    fun createTag(tag: String): String = Logger2.createTag(tag)
}
