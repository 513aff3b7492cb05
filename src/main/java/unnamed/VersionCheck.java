/*
 * Reports whether the device runs an API level below 23 (Marshmallow).
 */
package unnamed;

import android.os.Build;

public class VersionCheck implements Quirk {

	public static boolean isBeforeMarshmallow() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
	}
}
