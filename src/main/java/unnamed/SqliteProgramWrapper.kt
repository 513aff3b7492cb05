/*
 * Adapts a SQLiteProgram to Countable by passing each bind and close call through unchanged; bind
 * indices are 1-based, as in SQLite.
 */
package unnamed

import android.database.sqlite.SQLiteProgram

open class SqliteProgramWrapper(val delegate: SQLiteProgram) : Countable {

    override fun bindBlob(index: Int, value: ByteArray) {
        delegate.bindBlob(index, value)
    }

    override fun bindString(index: Int, value: String) {
        delegate.bindString(index, value)
    }

    override fun bindDouble(index: Int, value: Double) {
        delegate.bindDouble(index, value)
    }

    override fun bindLong(index: Int, value: Long) {
        delegate.bindLong(index, value)
    }

    /**
     * Closing the wrapper closes the wrapped program as well.
     */
    override fun close() {
        delegate.close()
    }

    /**
     * Binds SQL NULL, the only way to pass an absent value here, since the other bind methods take
     * non-null arguments.
     */
    override fun bindNull(index: Int) {
        delegate.bindNull(index)
    }
}
