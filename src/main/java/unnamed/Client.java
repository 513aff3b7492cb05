package unnamed;

/** The process-wide client that {@link ClientProvider} builds from its context module. */
public final class Client {
    public final ContextModule contextModule;

    public Client(ContextModule contextModule) {
        this.contextModule = contextModule;
    }
}
