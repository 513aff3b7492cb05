/*
 * Assembles a PackManager from eight injected providers each time get() is called. Six providers
 * are resolved immediately in declaration order and cast to their constructor types. The service
 * connection and executor providers are instead wrapped by LazyProviders.lazy, so this method does
 * not call get() on them. The factory holds no state beyond its final provider fields.
 */
package unnamed;

import java.util.concurrent.Executor;

/**
 * get() is declared to return Object, so callers holding this type must cast the result to
 * PackManager.
 */
public final class PackManagerFactory implements Provider {
    public final Provider<PackRepository> repositoryProvider;
    public final Provider<PackServiceConnection> serviceConnectionProvider;
    public final Provider<PackStateRegistry> stateRegistryProvider;
    public final Provider<PackageNameProvider> packageNameProvider;
    public final Provider<PackDownloadCoordinator> downloadCoordinatorProvider;
    public final Provider<PacksStorage> packsStorageProvider;
    public final Provider<PackExtractionHandler> extractionHandlerProvider;
    public final Provider<Executor> executorProvider;

    public PackManagerFactory(
            Provider<PackRepository> repositoryProvider,
            Provider<PackServiceConnection> serviceConnectionProvider,
            Provider<PackStateRegistry> stateRegistryProvider,
            Provider<PackageNameProvider> packageNameProvider,
            Provider<PackDownloadCoordinator> downloadCoordinatorProvider,
            Provider<PacksStorage> packsStorageProvider,
            Provider<PackExtractionHandler> extractionHandlerProvider,
            Provider<Executor> executorProvider
    ) {
        this.repositoryProvider = repositoryProvider;
        this.serviceConnectionProvider = serviceConnectionProvider;
        this.stateRegistryProvider = stateRegistryProvider;
        this.packageNameProvider = packageNameProvider;
        this.downloadCoordinatorProvider = downloadCoordinatorProvider;
        this.packsStorageProvider = packsStorageProvider;
        this.extractionHandlerProvider = extractionHandlerProvider;
        this.executorProvider = executorProvider;
    }

    @Override
    public final Object get() {
        // These eager get() calls run in this order before construction, so a provider that throws
        // stops the build before any later provider is asked.
        Object repository = this.repositoryProvider.get();
        // Wrapped instead of resolved; this method never calls serviceConnectionProvider.get().
        LazyValue serviceConnection = LazyProviders.lazy(this.serviceConnectionProvider);
        Object stateRegistry = this.stateRegistryProvider.get();
        // Provider is generic here, so this result needs no cast, unlike the others.
        PackageNameProvider packageNameProvider = this.packageNameProvider.get();
        Object downloadCoordinator = this.downloadCoordinatorProvider.get();
        Object packsStorageProvider = this.packsStorageProvider.get();
        Object extractionHandler = this.extractionHandlerProvider.get();
        LazyValue executorProvider = LazyProviders.lazy(this.executorProvider);

        // A new PackManager is built on every call; whether its dependencies are shared depends on
        // the providers.
        return new PackManager(
                (PackRepository) repository,
                serviceConnection,
                (PackStateRegistry) stateRegistry,
                packageNameProvider,
                (PackDownloadCoordinator) downloadCoordinator,
                (PacksStorage) packsStorageProvider,
                (PackExtractionHandler) extractionHandler,
                executorProvider
        );
    }
}
