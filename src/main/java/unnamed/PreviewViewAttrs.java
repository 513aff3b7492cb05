/*
 * Index constants name the slots of the PreviewView attribute array.
 */
package unnamed;

public final class PreviewViewAttrs {
    public static final int PreviewView_implementationMode = 0;
    public static final int PreviewView_scaleType = 1;
    public static final int[] PreviewView = { 2130903682, 2130904101 };
}
