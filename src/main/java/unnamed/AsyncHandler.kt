package unnamed

import android.os.Handler

/** Holds the handler whose messages are not held back by synchronization barriers. */
class AsyncHandler(val handler: Handler) : AsyncHandlerBase()
