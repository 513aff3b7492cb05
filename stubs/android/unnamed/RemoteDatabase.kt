package unnamed

/*
 * Stand-in for the Firebase Realtime Database client (remote config, tester ids and chat links the
 * app reads once a day). There is no Firebase project here, so a reference has no data: each
 * listener is told the database is unavailable, and the app keeps its cached or default settings;
 * only a test that plays the Firebase host puts data in it (published).
 */
class RemoteDatabase private constructor() {
    fun getReference(): Reference = Reference()

    class Reference {
        fun addValueEventListener(listener: CallbackListener) {
            val data = published
            if (data != null) listener.onDataLoaded(data)
            else listener.onDataError(RemoteError("Realtime database is not available"))
        }

        fun removeEventListener(listener: CallbackListener) {
        }
    }

    companion object {
        private val instance = RemoteDatabase()

        @JvmStatic
        fun getInstance(): RemoteDatabase = instance

        /** The database's tree as a test playing the Firebase host has put it; null: unavailable. */
        @Volatile
        @JvmStatic
        var published: RemoteSnapshot? = null
    }
}

/** A node of the remote tree: its key, its children, or its value. */
class RemoteSnapshot(private val key: String?, private val value: Any?, private val children: List<RemoteSnapshot>) {
    fun key(): String? = key
    fun value(): Any? = value
    fun children(): List<RemoteSnapshot> = children
    fun childrenCount(): Long = children.size.toLong()
}

class RemoteError(val message: String)
