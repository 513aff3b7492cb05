/*
 * Builds a new PackRepositoryClient on each get() call, wrapping the repository fetched from the
 * wrapped provider at that moment.
 */
package unnamed;

public final class PackRepositoryClientFactory implements Provider {
    public final Provider<PackRepository> provider;

    public PackRepositoryClientFactory(Provider<PackRepository> provider) {
        this.provider = provider;
    }

    @Override
    public final Object get() {
        Object repository = this.provider.get();
        return new PackRepositoryClient((PackRepository) repository);
    }
}
