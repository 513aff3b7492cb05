/*
 * Holds one public text string, null until assigned, read through getText.
 */
package unnamed;

public class TextHolder {

    public TextHolder() {

    }

    public String text;

    public String getText() {
        return text;
    }
}
