package unnamed;

/** The session a {@link LoadStep} is carried into. */
public interface Visitor {
}
