/*
 * Captures a Context and reads its package name once at construction; a shared static logger
 * carries the tag "SplitInstallInfoProvider".
 */
package unnamed;

import android.content.Context;

public final class PackageNameProvider {
    public static final TaggedLogger logger = new TaggedLogger("SplitInstallInfoProvider");
    public final Context context;
    public final String packageName;
    
    public PackageNameProvider(Context context) {
        this.context = context;
        this.packageName = context.getPackageName();
    }
}
