/*
 * Provides a PacksSource by choosing between two repository providers, depending on whether
 * ContextLookup finds something for the supplied Context.
 */
package unnamed;

import android.content.Context;

public final class ServiceFactory implements Provider {
    public final Provider<Context> contextProvider;
    public final Provider<PacksRepository> packsRepositoryProvider;
    public final Provider<AlternativePacksRepository> secondaryProvider;

    public ServiceFactory(Provider<Context> contextProvider, Provider<PacksRepository> packsRepositoryProvider, Provider<AlternativePacksRepository> secondaryProvider) {
        this.contextProvider = contextProvider;
        this.packsRepositoryProvider = packsRepositoryProvider;
        this.secondaryProvider = secondaryProvider;
    }

    @Override
    public final Object get() {
        // The cast assumes contextProvider is a ContextSupplier. Any other Provider throws
        // ClassCastException here.
        ContextSupplier contextSupplier = (ContextSupplier) contextProvider;
        Context context = contextSupplier.get();
        // Both providers are wrapped lazily and only the chosen LazyValue has get called: a null
        // lookup picks packsRepositoryProvider, anything else the secondary one.
        LazyValue packs = LazyProviders.lazy(packsRepositoryProvider);
        LazyValue secondary = LazyProviders.lazy(secondaryProvider);
        PacksSource service = (PacksSource) (ContextLookup.lookup(context) == null ? packs.get() : secondary.get());
        // The chosen value is passed to ResultChecks.checkNotNull before being returned.
        ResultChecks.checkNotNull(service);
        return service;
    }
}
