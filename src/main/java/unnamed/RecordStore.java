/*
 * Declares a closeable store of Record entries grouped by Item, with per-item update times,
 * counting, key listing, lookup and batch save and delete.
 */
package unnamed;

import java.io.Closeable;

public interface RecordStore extends Closeable {

    int size();

    boolean contains(Item item);

    long getUpdated(Item item);

    public Iterable<Item> listKeys();

    Iterable<Record> findAll(Item item);

    Record find(Item item, Query query);

    void saveAll(Iterable<Record> records);

    void deleteAll(Iterable<Record> records);

    void setUpdated(Item item, long updated);
}
