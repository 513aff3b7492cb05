/*
 * Models a load that is either still to run or already resolved, through two variants sharing one
 * interface. QueryStep keeps a builder and a source, and each buildResult call builds a new
 * Snapshot starting from a fresh empty list. ResolvedStep just returns the Snapshot it was given.
 * withSession never changes a step: it returns a new step of the same kind, with the source or the
 * snapshot bound to the session.
 */
package unnamed;

import java.util.ArrayList;

public abstract class LoadStep {

  public abstract LoadStep withSession(Visitor session);

  public abstract Snapshot buildResult();

  public static class QueryStep extends LoadStep {
    public final SnapshotBuilder source;
    public final Source loader;

    public QueryStep(SnapshotBuilder source, Source loader) {
      this.source = source;
      this.loader = loader;
    }

    @Override
    public LoadStep withSession(Visitor session) {
      Source src = loader.withSession(session);
      return new QueryStep(source, src);
    }

    @Override
    public Snapshot buildResult() {
      return source.build(loader, new ArrayList<>());
    }
  }

  public static class ResolvedStep extends LoadStep {

    public final Snapshot result;

    public ResolvedStep(Snapshot result) {
      this.result = result;
    }

    @Override
    public LoadStep withSession(Visitor session) {
      Snapshot snapshot = result.withSession(session);
      return new ResolvedStep(snapshot);
    }

    @Override
    public Snapshot buildResult() {
      return result;
    }
  }

}
