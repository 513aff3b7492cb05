package unnamed;

import java.util.Locale;

public final class LocaleParser {
    /** The locale of a BCP 47 tag, e.g. "en-Latn" ({@link LocaleListImpl}). */
    public static Locale forLanguageTag(String tag) {
        return Locale.forLanguageTag(tag);
    }
}
