package unnamed;

import android.content.Context;

/** Makes the language identification model that a {@link LanguageIdentifierWrapper} loads. */
public interface LanguageIdModelFactory {
    /** The model's API version; 100 is the new API. */
    int getVersion();

    LanguageIdModel create(Context context, LanguageIdModelOptions options);
}
