package unnamed;

/** The result a {@link ValueListener} is told. */
public class ResultValue {
}
