/*
 * Declares a source of font settings with an enabled flag and a title.
 */
package unnamed;

public interface FontSettingsProvider {

    FontSettings getSettings();

    boolean isEnabled();

    String getTitle();

}
