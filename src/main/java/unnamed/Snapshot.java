package unnamed;

/** The result of a {@link LoadStep}; a copy of it can be taken into another session. */
public interface Snapshot {
    Snapshot withSession(Visitor session);
}
