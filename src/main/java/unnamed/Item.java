package unnamed;

/** The key under which a {@link RecordStore} keeps its records. */
public class Item {
}
