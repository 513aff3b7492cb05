/*
 * A path node that carries a set of child nodes and narrows itself by one key at a time in
 * mergeWith.
 */
package unnamed;

public class MergeNode extends PathNode {

	public NodeSet getChildren() {
		return children;
	}

	public final NodeSet children;

	public MergeNode(NodeName path, ChangeAccumulator source, NodeSet children) {
		super(Kind.Merge, path, source);
		this.children = children;
	}

	@Override
	public PathNode mergeWith(ChildKey key) {
		// With no source left, the key is resolved against the children: no match gives null, one
		// match collapses to a MergeNodeKind, and several stay a MergeNode. Otherwise a source
		// whose getKey equals the key is advanced one step via getRest, and any other key gives
		// null.
		if (source.isEmpty()) {
			NodeSet newChildren = children.resolve(new ChangeAccumulator(key));
			if (newChildren.isEmpty()) {
				return null;
			} else if (newChildren.getSingle() != null) {
				return new MergeNodeKind(path, ChangeAccumulator.empty(), newChildren.getSingle());
			}
			return new MergeNode(path, ChangeAccumulator.empty(), newChildren);
		}

		if (source.getKey().equals(key)) {
			return new MergeNode(path, source.getRest(), children);
		}
		return null;
	}

	@Override
	public String toString() {
		return String.format("Merge { path=%s, source=%s, children=%s }", getPath(), getSource(), children);
	}
}
