package unnamed;

import android.content.Context;

/**
 * Builds a new PacksRepository on every get call.
 */
public final class RepositoryFactory implements Provider2 {
    public final Provider2<Context> contextProvider;
    public final Provider2<PacksStorage> packsProvider;

    public RepositoryFactory(Provider2<Context> contextProvider, Provider2<PacksStorage> packsProvider) {
        this.contextProvider = contextProvider;
        this.packsProvider = packsProvider;
    }

    @Override // unnamed.Provider2
    public final Object get() {
        // contextProvider must be a ContextSupplier. Any other Provider2 throws ClassCastException
        // here.
        return new PacksRepository(((ContextSupplier) this.contextProvider).get(), this.packsProvider.get());
    }
}
