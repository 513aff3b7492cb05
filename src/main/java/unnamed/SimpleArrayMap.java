/*
 * Exposes an ArrayMapBase as a java.util.Map and creates its entry, key and value views on first
 * use through a single MapCollectionViews adapter. The adapter forwards reads and writes straight
 * to this map's array, size, index lookups and removal. As a result, edits made through a view
 * change the map itself, and the map's own changes show up in the views.
 */
package unnamed;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Map on top of {@link ArrayMapBase} whose entry, key and value views are created lazily on first use.
 *
 * @param <K>, the type of keys that are maintained by this map
 * @param <V>, the type of mapped values
 */

public class SimpleArrayMap<K, V> extends ArrayMapBase<K, V> implements Map<K, V> {
    /**
     * Null until getCollections first runs; after that, the same adapter serves every view.
     */
    public MapCollectionViews<K, V> collections;

    public SimpleArrayMap() {
    }

    public SimpleArrayMap(int capacity) {
        super(capacity);
    }


    public SimpleArrayMap(ArrayMapBase map) {
        super(map);
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        return this.getCollections().getEntrySet();
    }

    @Override
    public Set<K> keySet() {
        return this.getCollections().getKeySet();
    }

    /**
     * Capacity grows once to the current size plus the incoming count. Duplicate keys make this an
     * overestimate: size 4 merged with 3 entries, one of which has an existing key, reserves 7
     * slots but ends at 6.
     */
    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        // reserve room for the incoming entries before inserting them
        ensureCapacity(size + map.size());

        for (Map.Entry<? extends K, ? extends V> entry : map.entrySet()) {
            this.put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public Collection<V> values() {
        return getCollections().getValues();
    }

    public boolean removeAll(Collection<?> collection) {
        return MapCollectionViews.removeAll(this, collection);
    }

    /**
     * Builds the adapter on the first call and caches it in collections for later calls.
     */
    public final MapCollectionViews<K, V> getCollections() {
        if (this.collections == null) {
            this.collections = new MapCollectionViews<K, V>() {
                @Override
                public void clearMap() {
                    SimpleArrayMap.this.clear();
                }

                @Override
                public Object getElement(int position, int offset) {
                    // Each entry takes two array slots, so position 3 with offset 1 reads
                    // array[7].
                    return SimpleArrayMap.this.array[(position << 1) + offset];
                }

                @Override
                public Map<K, V> getMap() {
                    return SimpleArrayMap.this;
                }

                @Override
                public int getSize() {
                    return SimpleArrayMap.this.size;
                }

                @Override
                public int indexOfKey(Object key) {
                    return SimpleArrayMap.this.indexOfKey(key);
                }

                @Override
                public int indexOfValue(Object value) {
                    return SimpleArrayMap.this.indexOfValue(value);
                }

                @Override
                public void putEntry(K key, V value) {
                    SimpleArrayMap.this.put(key, value);
                }

                @Override
                public void removeAt(int index) {
                    SimpleArrayMap.this.removeAt(index);
                }

                @Override
                public V setValueAt(int index, V value) {
                    return SimpleArrayMap.this.setValueAt(index, value);
                }
            };
        }
        return this.collections;
    }
}
