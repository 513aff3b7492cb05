/*
 * Room data access for a table of keys with long values. Saving runs an insert-or-replace through
 * an insertion adapter inside a transaction. Reading runs a one-parameter query and maps a missing
 * row or an SQL NULL to a null Long.
 */
package unnamed;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

public final class PreferenceDao_Impl implements PreferenceStore {
    public final RoomDatabase __db;
    public final EntityInsertionAdapter<PreferenceEntry> __insertionAdapterOfPreferenceEntry;

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    public PreferenceDao_Impl(final RoomDatabase input3) {

        this.__db=input3;
        this.__insertionAdapterOfPreferenceEntry=new EntityInsertionAdapter<PreferenceEntry>(input3) {
            @Override
            public String createQuery() {
                // OR REPLACE means a row that conflicts on insert is replaced, so saving an
                // existing key overwrites its value.
                return "INSERT OR REPLACE INTO `Preference` (`key`,`long_value`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement input,PreferenceEntry name) {
                // Parameters are 1-based: 1 is key and 2 is long_value, and a null field is bound
                // as SQL NULL.
                if (name.getKey() == null) {
                    input.bindNull(1);
                }
                else {
                    input.bindString(1, name.getKey());
                }
                if (name.getValue() == null) {
                    input.bindNull(2);
                }
                else {
                    input.bindLong(2, name.getValue());
                }
            }
        };

    }

    @Override
    public void savePreference(PreferenceEntry input) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfPreferenceEntry.insert(input);
            // The transaction is marked successful only after the insert returns; if the insert
            // throws, endTransaction rolls the write back.
            this.__db.setTransactionSuccessful();
        }
        finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public Long getLong(String input) {
        Long l;
        RoomSQLiteQuery acquire=RoomSQLiteQuery.acquire("SELECT long_value FROM Preference where `key`=?", 1);
        if (input == null) {
            acquire.bindNull(1);
        }
        else {
            acquire.bindString(1, input);
        }
        this.__db.assertNotSuspendingTransaction();
        Cursor query=DBUtil.query(this.__db, acquire, false, null);
        try {
            // An unknown key and a NULL value both return null rather than 0.
            if (query.moveToFirst() && !query.isNull(0)) {
                l=Long.valueOf(query.getLong(0));
                return l;
            }
            l=null;
            return l;
        }

        finally {query.close();
            // Runs on every path. The released query goes back to Room's pool and must not be
            // reused.
            acquire.release();
        }
    }
}
