/*
 * Each property read runs the statement again. index returns the rows affected by an update or
 * delete, and timeMillis returns the inserted row ID.
 */
package unnamed

import android.database.sqlite.SQLiteStatement

class SqliteStatementWrapper(private val statement: SQLiteStatement) : SqliteProgramWrapper(statement), TimestampedCounter {
    override val index: Int
        get() = statement.executeUpdateDelete()
    override val timeMillis: Long
        get() = statement.executeInsert()
}
