package unnamed;

/** The card view a {@link CardDelegate} draws and sizes. */
public interface CardViewHost {
}
