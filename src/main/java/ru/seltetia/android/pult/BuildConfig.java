package ru.seltetia.android.pult;

/**
 * Build constants. The compiled-in server lists (IPCD: the default server, IPCA/IPCB: further
 * ones, each part encoded) are left empty here: the servers come from the settings (ServerRotator).
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "ru.seltetia.android.pult";
    public static final String[] IPCD = {"", "", ""};
    public static final String[][] IPCA = {};
    public static final String[][] IPCB = {};
}
