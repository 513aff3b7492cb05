/*
 * A plain factory: every method builds a new object on each call, with no caching or shared state.
 * provideService is also exposed as a static method for Java callers.
 */
package unnamed

class ServiceModule {

    fun provideLogger(logger: Logger): FileDownloader {
        return FileDownloader(logger)
    }

    fun provideClock(): ResponseMapper {
        return StatusResponseMapper()
    }

    fun provideRepository(): NetworkCrypto {
        return PassThroughResponseMapper()
    }

    companion object {
        /** The service that [ModuleProvider] hands out. */
        @JvmStatic
        fun provideService(): ProvidedService = ProvidedService()
    }

}
