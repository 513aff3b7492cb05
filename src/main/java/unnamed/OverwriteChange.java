/*
 * Represents an overwrite at a path, carrying the value to write; forChild moves the change one
 * level down toward a child.
 */
package unnamed;

public class OverwriteChange extends PathNode {
    public final NodeValue snapshot;

    public OverwriteChange(NodeName childKey, ChangeAccumulator changeAccumulator,
                      NodeValue snapshot) {
        super(Kind.Overwrite, childKey, changeAccumulator);
        this.snapshot = snapshot;
    }

    @Override
    public PathNode forChild(ChildKey childKey) {
        // With an empty path the change is at its target, so the child's part of the snapshot is
        // taken; otherwise only the first path step is dropped and the snapshot passes on
        // unchanged.
        if (path.isEmpty()) {
            return new OverwriteChange(source,
                    ChangeAccumulator.empty(), snapshot.getChild(childKey));
        } else {
            ChangeAccumulator subTree = path.withoutFirst();
            NodeValue childValue = snapshot;
            return new OverwriteChange(source, subTree, childValue);
        }
    }

    @Override
    public String toString() {
        return String.format("Overwrite { path=%s, source=%s, snapshot=%s }", getPath(), getSource(),
                snapshot);
    }

    public NodeValue getSnapshot() {
        return snapshot;
    }
}
