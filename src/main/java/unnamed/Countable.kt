package unnamed

import java.io.Closeable

/** A compiled SQLite program whose arguments are bound by index, counting from 1 ([SqliteProgramWrapper]). */
interface Countable : Closeable {
    fun bindNull(index: Int)

    fun bindLong(index: Int, value: Long)

    fun bindDouble(index: Int, value: Double)

    fun bindString(index: Int, value: String)

    fun bindBlob(index: Int, value: ByteArray)
}
