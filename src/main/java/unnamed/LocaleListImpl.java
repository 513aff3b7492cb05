/*
 * Holds an ordered list of locales built from varargs. A null element throws, a repeated locale is
 * dropped after its first occurrence, and each kept locale is stored as a clone. The constructor
 * also precomputes a comma-separated tag string made of each locale's language and country.
 * Lookups return null outside the range, and equality and hash follow the stored locales in order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public final class LocaleListImpl implements LocaleListInterface {
    /**
     * Shared by every empty list.
     */
    public static final Locale[] EMPTY = new Locale[0];
    public static final Locale EN_XA = new Locale("en", "XA");
    public static final Locale AR_XB = new Locale("ar", "XB");
    public static final Locale EN_LATN = LocaleParser.forLanguageTag("en-Latn");

    public LocaleListImpl(Locale... localeArr) {
        // With no locales, the list gets the empty array and an empty tag string, and the loop is
        // skipped.
        if (localeArr.length == 0) {
            this.localeArray = EMPTY;
            this.localeTags = "";
            return;
        }
        List arrayList = new ArrayList();
        HashSet hashSet = new HashSet();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < localeArr.length; i++) {
            Locale locale = localeArr[i];
            if (locale == null) {
                // The message names the index: a null third argument gives "list[2] is null".
                throw new NullPointerException("list[" + i + "] is null");
            }
            // Duplicates are found with Locale.equals. For example, (en_US, fr, en_US) keeps two
            // locales, with tags en-US,fr.
            if (!hashSet.contains(locale)) {
                Locale locale2 = (Locale) locale.clone();
                arrayList.add(locale2);
                // Checked after the add, so a comma comes before every entry but the first.
                if (arrayList.size() > 1) {
                    sb.append(',');
                }
                appendLocale(sb, locale2);
                hashSet.add(locale2);
            }
        }
        this.localeArray = (Locale[]) arrayList.toArray(new Locale[0]);
        this.localeTags = sb.toString();
    }

    /**
     * Only the language and a non-empty country are written; script and variant are left out.
     */
    public static void appendLocale(StringBuilder sb, Locale locale) {
        sb.append(locale.getLanguage());
        String country = locale.getCountry();
        if (country == null || country.isEmpty()) {
            return;
        }
        sb.append('-');
        sb.append(locale.getCountry());
    }

    @Override
    public Object getRaw() {
        return null;
    }

    @Override
    public Locale get(int i) {
        // An index below zero, or at or past the size, gives null instead of throwing.
        if (i < 0) {
            return null;
        }
        Locale[] localeArr = this.localeArray;
        if (i >= localeArr.length) {
            return null;
        }
        return localeArr[i];
    }

    @Override
    public boolean isEmpty() {
        return this.localeArray.length == 0;
    }

    @Override
    public int size() {
        return this.localeArray.length;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof LocaleListImpl)) {
            return false;
        }
        Locale[] localeArr = ((LocaleListImpl) obj).localeArray;
        // Locales are compared pairwise in order, so the same locales in another order are not
        // equal.
        if (this.localeArray.length != localeArr.length) {
            return false;
        }
        int i = 0;
        while (true) {
            Locale[] localeArr2 = this.localeArray;
            if (i >= localeArr2.length) {
                return true;
            }
            if (!localeArr2[i].equals(localeArr[i])) {
                return false;
            }
            i++;
        }
    }

    @Override
    public int hashCode() {
        int i = 1;
        for (Locale locale : this.localeArray) {
            // Starts at 1 and folds by 31, the same scheme as List.hashCode.
            i = (i * 31) + locale.hashCode();
        }
        return i;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        int i = 0;
        while (true) {
            Locale[] localeArr = this.localeArray;
            if (i >= localeArr.length) {
                return sb.append("]").toString();
            }
            // Locale.toString is used here, so entries read like en_US, unlike the hyphenated
            // tags.
            sb.append(localeArr[i]);
            if (i < this.localeArray.length - 1) {
                sb.append(',');
            }
            i++;
        }
    }

    @Override
    public String getLanguageTag() {
        return this.localeTags;
    }

    public final Locale[] localeArray;
    public final String localeTags;
}
