/*
 * Read-only view of an ordered list of locales and the object backing it.
 */
package unnamed;

import java.util.Locale;

public interface LocaleListInterface {
    Object getRaw();

    Locale get(int index);

    boolean isEmpty();

    int size();

    String getLanguageTag();
}
