package unnamed;

/** The options a {@link LanguageIdModelFactory} makes a model with. */
public interface LanguageIdModelOptions {
}
