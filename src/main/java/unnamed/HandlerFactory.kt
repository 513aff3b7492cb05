package unnamed

/**
 * Фабрика для создания обработчика логов
 */
object HandlerFactory {
    /**
     * Создает обработчик логов по умолчанию
     */
    @JvmStatic
    fun createDefaultHandler(): LogSink {
        // Each call returns a new sink, so callers never share an instance.
        return DefaultLogSink()
    }

    /**
     * Создает резервный обработчик логов
     */
    @JvmStatic
    fun createFallbackHandler(): LogSink {
        // Also a new instance on every call.
        return LogWriter()
    }
}
