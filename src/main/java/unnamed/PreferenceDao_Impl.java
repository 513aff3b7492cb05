package unnamed;

import android.database.Cursor;

import java.util.Collections;
import java.util.List;

public final class PreferenceDao_Impl implements PreferenceStore {
    public final RoomDatabase __db;
    public final EntityInsertionAdapter<PreferenceEntry> __insertionAdapterOfPreferenceEntry;

    /**
     * No type converters are needed, so the list is empty.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    public PreferenceDao_Impl(final RoomDatabase input3) {

        this.__db=input3;
        this.__insertionAdapterOfPreferenceEntry=new EntityInsertionAdapter<PreferenceEntry>(input3) {
            @Override
            public String e() {
                // OR REPLACE: a row that conflicts on a unique key is overwritten instead of
                // failing the insert.
                return "INSERT OR REPLACE INTO `Preference` (`key`,`long_value`) VALUES (?,?)";
            }

            @Override
            public void i(SupportSQLiteStatement input,PreferenceEntry name) {
                // Parameter 1 is key and parameter 2 is long_value, matching the column order in
                // the INSERT.
                if (name.getKey() == null) {
                    input.o0(1);
                }
                else {
                    input.x(1, name.getKey());
                }
                if (name.getValue() == null) {
                    input.o0(2);
                }
                else {
                    input.P(2, name.getValue());
                }
            }
        };

    }

    @Override
    public void savePreference(PreferenceEntry input) {
        this.__db.d();
        this.__db.e();
        try {
            this.__insertionAdapterOfPreferenceEntry.j(input);
            this.__db.B();
        }
        finally {
            // Runs in finally, so it is reached even when the insert throws.
            this.__db.i();
        }
    }

    @Override
    public Long getLong(String input) {
        Long l;
        RoomSQLiteQuery acquire=RoomSQLiteQuery.c("SELECT long_value FROM Preference where `key`=?", 1);
        if (input == null) {
            acquire.o0(1);
        }
        else {
            acquire.x(1, input);
        }
        this.__db.d();
        // The cursor is closed in finally on both return paths.
        Cursor query=DBUtil.b(this.__db, acquire, false, null);
        try {
            // Returns null both when no row matches the key and when long_value is NULL.
            if (query.moveToFirst() && !query.isNull(0)) {
                l=Long.valueOf(query.getLong(0));
                return l;
            }
            l=null;
            return l;
        }

        finally {query.close();
            acquire.i();
        }
    }
}
