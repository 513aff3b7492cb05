/*
 * Holds the integer resource ids of six fragment transition animations: open, close and fade, each
 * with an enter and an exit variant.
 */
package unnamed;

public final class FragmentAnimResources {

    public static final int fragment_close_enter;

    public static final int fragment_close_exit;

    public static final int fragment_fade_enter;

    public static final int fragment_fade_exit;

    public static final int fragment_open_enter;

    public static final int fragment_open_exit;

    static {
        fragment_close_enter = 2130837511;
        fragment_close_exit = 2130837512;
        fragment_fade_enter = 2130837513;
        fragment_fade_exit = 2130837514;
        fragment_open_enter = 2130837515;
        fragment_open_exit = 2130837516;
    }
}
