/*
 * Adds two reporting calls that take string arguments to the library's IReporter interface.
 */
package unnamed;

import com.yandex.metrica.IReporter;

public interface ExtendedReporter extends IReporter {
    void reportInfo(String event, String msg);
    void reportErrorMessage(String message, String exception);
}
