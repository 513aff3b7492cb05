/*
 * Wraps a language-identification model that is created from a factory with the current options,
 * loaded on first use and released on demand. initialize and releaseResources check that they run
 * on the thread of the inherited taskExecutor. identifyLanguage initializes the model itself when
 * needed and reduces the model's ranked results to a single language tag.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.common.internal.Preconditions;
import com.google.mlkit.nl.languageid.IdentifiedLanguage;

import java.util.Iterator;

public final class LanguageIdentifierWrapper extends ResourceTaskRunner
{
  public final LanguageIdModelFactory factory;
  public LanguageIdModel model;
  public LanguageIdModelOptions options;
  public final boolean newApi;
  public final Context context;

  public LanguageIdentifierWrapper(Context context, LanguageIdModelFactory factory)
  {
    this.context = context;
    this.factory = factory;
    // newApi is true only when the factory reports version 100.
    newApi = factory.getVersion() == 100;
  }

  @Override
  public final void initialize() throws ModelLoadException
  {
    taskExecutor.checkIsRunningOnCurrentThread();
    // Skipped once a model exists, so options set later take effect only after releaseResources
    // clears the model.
    if (model == null)
    {
      model = factory.create(context, options);
      model.load();
    }
  }

  @Override
  public final void releaseResources()
  {
    taskExecutor.checkIsRunningOnCurrentThread();
    if (model != null)
    {
      model.release();
      model = null;
    }
  }

  public final String identifyLanguage(String str, float f) throws ModelLoadException {
    if (model == null) {
      initialize();
    }
    String candidate = "";
    // Empty text gives "und" without asking the model, although the model has already been loaded.
    if (str.isEmpty()) {
      return "und";
    }
    Iterator<IdentifiedLanguage> iterator = Preconditions.checkNotNull(model).identifyPossibleLanguages(str, f).iterator();
    while (true) {
      if (!iterator.hasNext()) {
        break;
      }
      IdentifiedLanguage languageIdentification = iterator.next();

      // The first tag other than "unknown" wins; for example [unknown, fr, de] gives fr, while
      // [unknown] leaves candidate empty and the method returns "und".
      if (!"unknown".equals(languageIdentification.getLanguageTag())) {
        candidate = languageIdentification.getLanguageTag();
        break;
      }
    }
    if (candidate.isEmpty()) {
      return "und";
    }
    // The tag iw is rewritten to he; every other tag is returned unchanged.
    return "iw".equals(candidate) ? "he" : candidate;
  }

  public final void setOptions(LanguageIdModelOptions options) {
    this.options = options;
  }

  public final boolean isNewApi() {
    return newApi;
  }
}
