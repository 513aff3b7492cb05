package unnamed;

import java.util.List;

/** Builds a {@link Snapshot} from a source ({@link LoadStep.QueryStep}). */
public interface SnapshotBuilder {
    Snapshot build(Source source, List<Object> results);
}
