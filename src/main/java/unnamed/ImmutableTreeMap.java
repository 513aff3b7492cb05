/*
 * Stores a sorted map as a red-black tree searched with comparator. put and remove ask the root
 * node for a new tree, recolour its root black and wrap it in a new ImmutableTreeMap rather than
 * reassigning this one's root. Builder creates a map in one pass from a list of keys plus a value
 * map. It sorts the keys, splits their count into levels by its binary form, and chains one node
 * per level down the left side, each node carrying a perfectly balanced black subtree on its
 * right.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Persistent-style immutable tree map. */
public class ImmutableTreeMap<K, V> extends PersistentSortedMap<K, V> {

	public RedBlackNode<K, V> root;
	public Comparator<K> comparator;

	public ImmutableTreeMap(RedBlackNode<K, V> root,
	                        Comparator<K> comparator) {
		this.root = root;
		this.comparator = comparator;
	}

	/**
	 * Sorts entries in place before building, so the caller's list is reordered; each value is
	 * found by translating the key and looking it up in valueMap.
	 */
	public static <A, B, C> ImmutableTreeMap<A, C> fromSortedList(List<A> entries,
	                                                              Map<B, C> valueMap,
	                                                              PersistentSortedMap.Builder.KeyTranslator<A, B> keyTranslator,
	                                                              Comparator<A> comparator) {
		return Builder.buildFromSorted(entries, valueMap, keyTranslator, comparator);
	}

	public static <A, B> ImmutableTreeMap<A, B> copyOf(Map<A, B> m, Comparator<A> comparator) {
		// Copies the keys into a new list so the sort inside the builder leaves m untouched; the
		// identity translator makes each key its own lookup key.
		final List<A> keys = new ArrayList<A>(m.keySet());
		return ImmutableTreeMap.fromSortedList(keys, m, PersistentSortedMap.Builder.identityTranslator(), comparator);
	}

	@Override
	public V get(K key) {
		RedBlackNode<K, V> resultNode = findNode(key);
		// A missing key and a key mapped to null both give null; containsKey tells them apart.
		V result = resultNode != null ? resultNode.getValue() : null;
		return result;
	}

	@Override
	public Comparator<K> getComparator() {
		return comparator;
	}

	@Override
	public K firstKey() {
		RedBlackNode<K, V> node = root;
		while (!node.getLeft().isEmpty()) {
			node = node.getLeft();
		}
		return node.getKey();
	}

	@Override
	public K lastKey() {
		RedBlackNode<K, V> node = root;
		while (!node.getRight().isEmpty()) {
			node = node.getRight();
		}
		return node.getKey();
	}

	@Override
	public K lowerKey(K key) {
		RedBlackNode<K, V> node = root;
		// Remembers the last node passed while going right, which is the nearest smaller key on
		// the path.
		RedBlackNode<K, V> candidateLowerKey = null;
		while (!node.isEmpty()) {
			final int cmp = comparator.compare(key, node.getKey());
			if (cmp == 0) {
				// On a match, the predecessor is the rightmost node of the left subtree if there
				// is one, else the remembered ancestor, else none because key is the smallest.
				// With keys 10, 20, 30 under root 20, lowerKey(30) goes right past 20, finds 30
				// with no left child and returns 20.
				if (!node.getLeft().isEmpty()) {
					RedBlackNode<K, V> pred = node.getLeft();
					while(!pred.getRight().isEmpty()) {
						pred = pred.getRight();
					}
					return pred.getKey();
				} else if (candidateLowerKey != null) {
					return candidateLowerKey.getKey();
				} else {
					return null;
				}
			}
			if (cmp < 0) {
				node = node.getLeft();
			} else {
				candidateLowerKey = node;
				node = node.getRight();
			}
		}
		throw new IllegalArgumentException("Couldn't find predecessor key of non-present key: " + key);
	}

	@Override
	public boolean containsKey(K key) {
		return findNode(key) != null;
	}

	@Override
	public PersistentSortedMap<K, V> put(K key, V value) {
		final RedBlackNode<K, V> insertedNode = root.insert(key, value, comparator);
		// Copies the new root with colour BLACK, as the red-black rules require for the root.
		final RedBlackNode<K, V> newRoot
			= insertedNode.copy(null, null, RedBlackNode.Color.BLACK, null, null);
		return new ImmutableTreeMap<K, V>(newRoot, comparator);
	}

	@Override
	public PersistentSortedMap<K, V> remove(K key) {
		// An absent key returns this map unchanged, so root.remove is only called with a key the
		// tree holds.
		if (!containsKey(key)) {
			return this;
		}
		final RedBlackNode<K, V> newRootNode = root.remove(key, comparator);
		final RedBlackNode<K, V> newRoot
			= newRootNode.copy(null, null, RedBlackNode.Color.BLACK, null, null);
		return new ImmutableTreeMap<K, V>(newRoot, comparator);
	}

	@Override
	public Iterator<Map.Entry<K, V>> iterator() {
		return new TreeMapIterator<K, V>(root, null, comparator, false);
	}

	@Override
	public Iterator<Map.Entry<K, V>> descendingIterator() {
		return new TreeMapIterator<K, V>(root, null, comparator, true);
	}

	@Override
	public boolean isEmpty() {
		return root.isEmpty();
	}

	@Override
	public int size() {
		return root.size();
	}

	@Override
	public void forEachNode(RedBlackNode.NodeVisitor<K, V> visitor) {
		root.traverse(visitor);
	}

	public final RedBlackNode<K,V> findNode(K key) {
		RedBlackNode<K,V> node = root;
		while(!node.isEmpty()) {
			int cmp = comparator.compare(key, node.getKey());
			if(cmp < 0) {
				node = node.getLeft();
			} else if(cmp == 0) {
				return node;
			} else {
				node = node.getRight();
			}
		}
		return null;
	}

	public static class Builder<A, B, C> {
		public final List<A> entries;
		public final Map<B, C> valueMap;
		public final PersistentSortedMap.Builder.KeyTranslator<A, B> keyTranslator;
		public ValueNode<A, C> head;
		public ValueNode<A, C> tail;

		public Builder(List<A> entries, Map<B, C> valueMap, PersistentSortedMap.Builder.KeyTranslator<A, B> keyTranslator) {
			this.entries = entries;
			this.valueMap = valueMap;
			this.keyTranslator = keyTranslator;
		}

		public static <A, B, C> ImmutableTreeMap<A, C> buildFromSorted(List<A> entries,
		                                                               Map<B, C> valueLookup,
		                                                               PersistentSortedMap.Builder.KeyTranslator<A, B> keyTranslator,
		                                                               Comparator<A> comparator) {
			Builder<A, B, C> builder = new Builder<A, B, C>(entries, valueLookup, keyTranslator);
			Collections.sort(entries, comparator);
			final LevelSequence levelSequence = new LevelSequence(entries.size());
			int remainingNodes = entries.size();
			// For five keys e0..e4 the levels are red size 2, then black size 1. That gives black
			// e3 with right e4, then red e1 with right e2 as e3's left child, then black e0 as
			// e1's left child: an in-order walk of e0 to e4.
			for (final Level level : levelSequence) {
				remainingNodes -= level.size;
				if (level.isBlack) {
					builder.appendNode(RedBlackNode.Color.BLACK, level.size, remainingNodes);
				} else {
					builder.appendNode(RedBlackNode.Color.BLACK, level.size, remainingNodes);
					remainingNodes -= level.size;
					builder.appendNode(RedBlackNode.Color.RED, level.size, remainingNodes);
				}
			}
			final RedBlackNode<A, C> root = builder.head != null ? builder.head
				: EmptyTreeNode.empty();
			return new ImmutableTreeMap<A, C>(root, comparator);
		}

		public final RedBlackNode<A, C> buildSubtree(int start, int size) {
			if (size == 0) {
				return EmptyTreeNode.empty();
			} else if (size == 1) {
				final A key = entries.get(start);
				return new BlackNode<A, C>(key, valueFor(key), null, null);
			} else {
				// size is always 2^k - 1 here, so both halves hold half keys with middle between
				// them; for size 3 from 4, left is entries[4], middle entries[5], right
				// entries[6].
				final int half = size / 2;
				final int middle = start + half;
				final RedBlackNode<A, C> left = buildSubtree(start, half);
				final RedBlackNode<A, C> right = buildSubtree(middle + 1, half);
				final A key = entries.get(middle);
				return new BlackNode<A, C>(key, valueFor(key), left, right);
			}
		}

		public final void appendNode(RedBlackNode.Color style, int size,
		                             int remainingNodes) {
			// The key at remainingNodes heads this chunk and the next size - 1 keys form its right
			// subtree.
			final RedBlackNode<A, C> node = buildSubtree(remainingNodes + 1, size - 1);
			final A key = entries.get(remainingNodes);
			ValueNode<A, C> leaf;
			if (style == RedBlackNode.Color.RED) {
				leaf = (ValueNode<A, C>) new RedNode<A, C>(key, valueFor(key), null, node);
			} else {
				leaf = new BlackNode<A, C>(key, valueFor(key), null, node);
			}
			if (head == null) {
				head = tail = leaf;
			} else {
				// Each new node becomes the previous one's left child, so later chunks with
				// smaller keys extend the left spine below head, which ends as the root.
				tail.setLeft(leaf);
				tail = leaf;
			}
		}

		public final C valueFor(A key) {
			return valueMap.get(keyTranslator.translate(key));
		}

		public static class Level {
			public boolean isBlack;
			public int size;
		}

		public static class LevelSequence implements Iterable<Level> {
			public final int height;
			public long bits;

			public LevelSequence(int size) {
				final int naturalBits = size + 1;
				// height is floor(log2(size + 1)) and bits is size + 1 without its top bit. Levels
				// of 2^index, doubled where the bit is set, sum to (2^height - 1) + bits = size;
				// for size 5, 6 gives height 2 and bits 2.
				this.height = (int) Math.floor(Math.log(naturalBits) / Math.log(2));
				final long mask = (long) Math.pow(2, height) - 1;
				this.bits = naturalBits & mask;
			}

			public Iterator<Level> iterator() {
				return new Iterator<Level>() {
					int index = height - 1;

					public void remove() {
						// nop
					}

					public Level next() {
						final long bit = bits & (1 << index);
						final Level level = new Level();
						level.isBlack = bit == 0;
						level.size = (int) Math.pow(2, index);
						index -= 1;
						return level;
					}

					public boolean hasNext() {
						return index >= 0;
					}
				};
			}
		}
	}
}
