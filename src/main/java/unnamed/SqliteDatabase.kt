/*
 * Contract for a closeable SQLite database handle. It covers cancellable and plain queries,
 * compiled statements, raw queries and SQL execution with or without bound arguments, and updates
 * that take a conflict algorithm. It also has transaction control and checks for open, read-only
 * and write-ahead logging state.
 */
package unnamed

import android.content.ContentValues
import android.database.Cursor
import android.os.CancellationSignal
import android.util.Pair
import java.io.Closeable

interface SqliteDatabase : Closeable {

    val attachedDatabases: MutableList<Pair<String, String>>
    val path: String
    val isOpen: Boolean

    fun query(query: Rule, cancellationSignal: CancellationSignal): Cursor

    fun queryWithoutSignal(query: Rule): Cursor

    fun compileStatement(sql: String): Countable

    fun rawQuery(query: String): Cursor

    // Transaction
    fun beginTransaction()

    fun endTransaction()

    fun setTransactionSuccessful()

    fun update(table: String,
               conflictAlgorithm: Int,
               values: ContentValues,
               whereClause: String,
               whereArgs: Array<Any>,
    ): Int

    // Execs
    fun execSql(sql: String)

    fun execSql(sql: String, bindArgs: Array<Any>)

    fun isReadOnly(): Boolean

    fun isWriteAheadLoggingEnabled(): Boolean

    fun release()
}
