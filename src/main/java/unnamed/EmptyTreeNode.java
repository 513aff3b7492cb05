/*
 * Acts as the shared empty node of a red-black tree. Inserting into it creates a new LeafNode.
 * Removing, copying, flipping colors and moving red links all return this same node. It reports
 * black, size zero and null key and value, and a traversal visits nothing.
 */
package unnamed;

import java.util.Comparator;

public class EmptyTreeNode<K, V> implements RedBlackNode<K, V> {

    /**
     * A single raw-typed instance serves every key and value type. empty() hands it out through an
     * unchecked conversion, which holds because the node stores no K or V.
     */
    public static final EmptyTreeNode EMPTY = new EmptyTreeNode();

    public static <K, V> EmptyTreeNode<K, V> empty() {
        return EMPTY;
    }

    @SuppressWarnings("unchecked")
    @Override
    public RedBlackNode<K, V> self() {
        return this;
    }

    @Override
    public RedBlackNode<K, V> insert(K key, V value, Comparator<K> comparator) {
        // This is where a tree actually grows: each new key ends up replacing an empty position
        // with a fresh leaf.
        return new LeafNode<>(key, value);
    }

    @Override
    public RedBlackNode<K, V> remove(K key, Comparator<K> comparator) {
        // Removing from an empty subtree is a no-op, whether or not the key was present elsewhere.
        return this;
    }

    @Override
    public RedBlackNode<K, V> copy(K key, V value, RedBlackNode.Color color,
                                   RedBlackNode<K, V> left, RedBlackNode<K, V> right) {
        return this;
    }

    @Override
    public boolean isRed() {
        // Empty links count as black, the usual red-black convention, so isRed checks on missing
        // children need no null test.
        return false;
    }

    @Override
    public void traverse(RedBlackNode.Visitor<K, V> visitor) {
    }
    @Override
    public RedBlackNode<K, V> flipColors() {
        return this;
    }

    @Override
    public RedBlackNode<K, V> moveRedLeft() {
        return this;
    }

    @Override
    public RedBlackNode<K, V> moveRedRight() {
        return this;
    }

    @Override
    public K getKey() {
        return null;
    }

    @Override
    public V getValue() {
        return null;
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public int size() {
        return 0;
    }
}
