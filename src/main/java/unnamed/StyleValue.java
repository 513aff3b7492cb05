package unnamed;

/** A style value a {@link TextStyleSource} gives. */
public class StyleValue {
}
