package unnamed

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement
import androidx.sqlite.db.SupportSQLiteStatement

/** A reusable [SharedStatement] that binds an entity and executes the statement. */
internal abstract class EntityInserter<T>(database: RoomDatabase) : SharedSQLiteStatement(database) {


    /**
     * Binds the given `entity` to the shared statement and executes it.
     *
     * @param entity The entity to bind
     * @return The count returned by the statement
     */
    fun insert(entity: T): Int {
        // Release runs in finally, so the shared statement goes back even if binding or counting
        // throws.
        val stmt = acquire()
        try {
            bindValues(stmt, entity)
            // Binding happens before the count is read, so the result reflects this entity.
            return stmt.executeUpdateDelete()
        } finally {
            release(stmt)
        }
    }

    /**
     * Bind the given `entity` to the [SupportSQLiteStatement].
     *
     * @param statement The [SupportSQLiteStatement] to bind to
     * @param entity The entity data
     */
    abstract fun bindValues(statement: SupportSQLiteStatement, entity: T)
}
