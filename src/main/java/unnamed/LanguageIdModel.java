package unnamed;

import com.google.mlkit.nl.languageid.IdentifiedLanguage;

import java.util.List;

/** A language identification model: loaded before use, released after. */
public interface LanguageIdModel {
    void load() throws ModelLoadException;

    void release();

    /** The languages the text may be in, at or above the confidence threshold, likeliest first. */
    List<IdentifiedLanguage> identifyPossibleLanguages(String text, float threshold);
}
