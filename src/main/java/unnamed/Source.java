package unnamed;

/** Where a {@link LoadStep.QueryStep} queries; a copy of it can be taken into another session. */
public interface Source {
    Source withSession(Visitor session);
}
