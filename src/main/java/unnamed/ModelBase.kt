/*
 * Abstract base that exposes the shared Logger instance to subclasses as scope.
 */
package unnamed

/**
 * Базовая модель
 */
abstract class ModelBase {

    companion object {

        val scope: Logger2
            get() {
                return Logger.instance
            }
    }

}
