package unnamed;

import com.google.android.material.color.utilities.ColorUtils;

public final class XyzColorConverter {
    /** The sRGB color of CIE XYZ values (D65, Y of white 100) ({@link LabColorUtils}). */
    public static int argbFromXyz(float x, float y, float z) {
        return ColorUtils.argbFromXyz(x, y, z);
    }
}
