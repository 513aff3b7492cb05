package unnamed;

/** What a {@link ConnectionInfo} leads to. */
public class ConnectionAction {
}
