/*
 * Carries a user write's path, a Boolean tree of affected paths and a revert flag;
 * operationForChild peels one path segment per call, then narrows the affected tree once the path
 * is empty.
 */
package unnamed;

public class AckUserWrite extends PathNode {

    public final ImmutableTree<Boolean> affectedTree;

    /** A marker specifying if the write needs to be reverted or ack'd. */
    public final boolean revert;

    public AckUserWrite(ChangeAccumulator source, ImmutableTree<Boolean> affectedTree, boolean revert) {
        super(Type.AckUserWrite, NodeName.USER, source);
        this.affectedTree = affectedTree;
        this.revert = revert;
    }

    @Override
    public PathNode operationForChild(ChildKey childKey) {
        // While path segments remain, the child must match the front segment; the hardAssert stops
        // a descent into a sibling.
        if (!path.isEmpty()) {
            Preconditions3.hardAssert(path.getFront().equals(childKey), "operationForChild called for unrelated child.");
            return new AckUserWrite(path.popFront(), affectedTree, revert);
        } else if (this.affectedTree.getValue() != null) {
            Preconditions3.hardAssert(affectedTree.getChildren().isEmpty(), "affectedTree should not have overlapping affected paths.");
            // All child locations are affected as well; just return same operation.
            return this;
        } else {
            // No value at the root means only some descendants are affected, so the operation
            // continues with the affected subtree under childKey and an empty path.
            ImmutableTree<Boolean> childTree = this.affectedTree.subtree(new ChangeAccumulator(childKey));
            return new AckUserWrite(ChangeAccumulator.getEmptyPath(), childTree, revert);
        }
    }

    @Override
    public String toString() {
        return
                String.format("AckUserWrite { path=%s, revert=%s, affectedTree=%s }",
                        getPath(), revert, affectedTree);
    }

    public ImmutableTree<Boolean> getAffectedTree() {
        return affectedTree;
    }

    public boolean getRevert() {
        return revert;
    }
}
