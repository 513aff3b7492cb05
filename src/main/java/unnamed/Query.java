package unnamed;

/** What {@link RecordStore#find} looks a record up by. */
public class Query {
}
