/*
 * Stand-in server: its in-memory store, tables of JSON rows seeded from seed.json (drivers, cities,
 * car classes, tariffs, orders, balance rows, messages) plus what requests add (activation codes,
 * activated devices, AES keys, sent SMS). Handlers run one at a time while holding its lock.
 */
package stubserver;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

public final class Store {
    private final Map<String, List<JSONObject>> tables = new LinkedHashMap<>();

    /** The store as seed.json (beside this class) describes it. */
    public static Store seeded() {
        Store store = new Store();
        store.reseed();
        return store;
    }

    /** Back to what seed.json describes, whatever requests changed (the tests start each from it). */
    public synchronized void reseed() {
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            JSONObject seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            tables.clear();
            Iterator<String> names = seed.keys();
            while (names.hasNext()) {
                String name = names.next();
                JSONArray rows = seed.optJSONArray(name);
                if (rows == null) continue;
                for (int i = 0; i < rows.length(); i++) add(name, rows.getJSONObject(i));
            }
        } catch (Exception e) {
            throw new IllegalStateException("stubs: cannot read seed.json", e);
        }
    }

    /** The live rows of a table (empty and kept when new). */
    public synchronized List<JSONObject> rows(String table) {
        return tables.computeIfAbsent(table, t -> new ArrayList<>());
    }

    /** The first row whose field has the value (compared as text), or null. */
    public synchronized JSONObject find(String table, String field, Object value) {
        for (JSONObject row : rows(table)) {
            if (row.has(field) && row.opt(field).toString().equals(String.valueOf(value))) return row;
        }
        return null;
    }

    public synchronized List<JSONObject> where(String table, String field, Object value) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : rows(table)) {
            if (row.has(field) && row.opt(field).toString().equals(String.valueOf(value))) out.add(row);
        }
        return out;
    }

    public synchronized JSONObject add(String table, JSONObject row) {
        rows(table).add(row);
        return row;
    }

    public synchronized boolean remove(String table, JSONObject row) {
        return rows(table).remove(row);
    }

    /** One more than the largest numeric value of the field in the table. */
    public synchronized long nextId(String table, String field) {
        long max = 0;
        for (JSONObject row : rows(table)) max = Math.max(max, row.optLong(field, 0));
        return max + 1;
    }

    /** The server's clock in the form the app's dates take ("yyyy-MM-dd HH:mm:ss"). */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A copy of a row, for a reply. */
    public static JSONObject copy(JSONObject row) {
        return new JSONObject(row.toString());
    }
}
