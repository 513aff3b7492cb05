/*
 * Combines a snapshot with a stored range snapshot using an optional exclusive start path and an
 * optional inclusive end path. merge compares the current path with both bounds and returns a
 * whole subtree when one level decides the case. Otherwise it recurses child by child over the
 * union of both sides' keys, starting from the root in mergeWithSnap.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RangeMerge {
    public final Source optExclusiveStart;
    public final Source optInclusiveEnd;
    public final Snapshot snap;
    
    /**
     * A null start or end in the config leaves that side of the range open.
     */
    public RangeMerge(RangeMergeConfig config) {
        List<String> start = config.getStart();
        optExclusiveStart = start != null ? new Source(start) : null;
        List<String> end = config.getEnd();
        optInclusiveEnd = end != null ? new Source(end) : null;
        snap = RangeSetFactory.fromValue(config.getSnap());
    }

    public final Snapshot merge(Source path, Snapshot snapshotNode, Snapshot rangeSnapshotNode) {
        // An absent bound gets a comparison result that always passes: 1 for the start, -1 for the
        // end. With neither bound set, the first branch fires at the root and the whole range
        // snapshot is returned.
        int cmpAnchor = optExclusiveStart == null ? 1 : path.compareTo(optExclusiveStart);
        int cmpEnd = optInclusiveEnd == null ? -1 : path.compareTo(optInclusiveEnd);
        boolean isStartExcluded = optExclusiveStart != null && path.contains(optExclusiveStart);
        boolean isEndIncluded = optInclusiveEnd != null && path.contains(optInclusiveEnd);

        if (cmpAnchor > 0 && cmpEnd < 0 && !isEndIncluded) {
            return rangeSnapshotNode;
        } else if (cmpAnchor > 0 && isEndIncluded && rangeSnapshotNode.isEmpty()) {
            return rangeSnapshotNode;
        } else if (cmpAnchor > 0 && cmpEnd == 0) {

            Preconditions3.check(isEndIncluded);
            Preconditions3.check(!rangeSnapshotNode.isEmpty());
            if (snapshotNode.isEmpty()) {
                return EmptyRangeSets.empty();
            }
            return snapshotNode;

        } else if (isStartExcluded || isEndIncluded) {
            Set<ChildKey> mergedKeys = new HashSet<>();

            for (NamedNode child : snapshotNode) {
                mergedKeys.add(child.getName());
            }
            for (NamedNode child : rangeSnapshotNode) {
                mergedKeys.add(child.getName());
            }

            // One extra slot is reserved for the priority key, which is added when either side has
            // a non-empty priority.
            List<ChildKey> Keys = new ArrayList<>(mergedKeys.size() + 1);
            Keys.addAll(mergedKeys);
            if (!rangeSnapshotNode.getPriority().isEmpty() || !snapshotNode.getPriority().isEmpty()) {

                Keys.add(ChildKey.getPriorityKey());
            }
            Snapshot mergedSnap = snapshotNode;
            for (ChildKey childKey : Keys) {
                Snapshot currentChild = snapshotNode.getChild(childKey);
                Snapshot mergedChild = merge(path.child(childKey), snapshotNode.getChild(childKey), rangeSnapshotNode.getChild(childKey));
                // This compares references, so updateChild runs only when recursion returned a
                // different object. If no child changes, mergedSnap remains the original
                // snapshotNode.
                if (mergedChild != currentChild) {
                    mergedSnap = mergedSnap.updateChild(childKey, mergedChild);
                }
            }
            return mergedSnap;
        } else {
            // Neither bound is contained in path and the in-range branches did not match, so the
            // original snapshot is kept as it is.
            Preconditions3.check(!(cmpEnd <= 0 && cmpAnchor > 0));
            return snapshotNode;
        }
    }

    /**
     * Merges from the empty root path, using the range snapshot built in the constructor as the
     * range side.
     */
    public Snapshot mergeWithSnap(@NonNull Snapshot snapshot) {
        return merge(Source.getEmpty(), snapshot, snap);
    }

    @Override
    public String toString() {
        return "RangeMerge{" +
                "optExclusiveStart=" + optExclusiveStart +
                ", optInclusiveEnd=" + optInclusiveEnd +
                ", snap=" + snap +
                '}';
    }

}
