package unnamed

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement
import androidx.sqlite.db.SupportSQLiteStatement

/**
 * An InsertionAdapter that inserts the item into the database once. Someone has to call
 * [insert] to insert an item into the database.
 *
 * @param T The type of the entity to insert.
 */
abstract class EntityInsertionAdapter<T>(database: RoomDatabase) :
    SharedSQLiteStatement(database) {
    /**
     * Inserts the entity into the database.
     *
     * @param entity The entity to insert.
     */
    fun insert(entity: T) {
        // One statement per insert, always released in finally, even when bind or executeInsert
        // throws.
        val stmt: SupportSQLiteStatement = acquire()
        try {
            bind(stmt, entity)
            stmt.executeInsert()
        } finally {
            release(stmt)
        }
    }

    /**
     * Binds the entity into the given statement.
     *
     * @param statement The SQLite statement to bind the item on.
     * @param entity    The entity of which variables should be bound.
     */
    abstract fun bind(statement: SupportSQLiteStatement?, entity: T)
}
