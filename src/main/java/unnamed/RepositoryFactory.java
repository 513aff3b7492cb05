/*
 * Builds a new PacksRepository on every get() call from the context and the packs storage its two
 * providers supply; no instance is cached.
 */
package unnamed;

import android.content.Context;

public final class RepositoryFactory implements Provider {
    public final Provider<Context> contextProvider;
    public final Provider<PacksStorage> packsProvider;

    public RepositoryFactory(Provider<Context> contextProvider, Provider<PacksStorage> packsProvider) {
        this.contextProvider = contextProvider;
        this.packsProvider = packsProvider;
    }

    @Override // unnamed.Provider
    public final Object get() {
        // contextProvider must be a ContextSupplier. Any other Provider throws ClassCastException
        // here.
        return new PacksRepository(((ContextSupplier) this.contextProvider).get(), this.packsProvider.get());
    }
}
