package unnamed;

/** The font settings a {@link FontSettingsProvider} supplies. */
public class FontSettings {
}
