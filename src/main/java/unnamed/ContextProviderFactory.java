/*
 * Provider whose get builds a new PackageNameProvider from the Context that the wrapped provider
 * returns at that moment.
 */
package unnamed;

import android.content.Context;

public final class ContextProviderFactory implements Provider {
    public final Provider<Context> contextProvider;

    public static ContextProviderFactory create(Provider<Context> provider2) {
        return new ContextProviderFactory(provider2);
    }

    @Override
    public final Object get() {
        // Every call makes a fresh instance, and nothing is cached.
        return new PackageNameProvider(this.contextProvider.get());
    }

    public ContextProviderFactory(Provider<Context> provider2) {
        this.contextProvider = provider2;
    }
}
