package unnamed;

/** Builds a {@link Client}; the context module must be set first. */
public final class ClientBuilder {
    public ContextModule contextModule;

    public ClientBuilder(Object unused) {
    }

    public ClientBuilder setContextModule(ContextModule contextModule) {
        this.contextModule = contextModule;
        return this;
    }

    public Client build() {
        if (contextModule == null) {
            throw new IllegalStateException(ContextModule.class.getCanonicalName() + " must be set");
        }
        return new Client(contextModule);
    }
}
