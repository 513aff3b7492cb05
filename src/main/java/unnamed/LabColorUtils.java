/*
 * Converts between packed sRGB colour ints, CIE XYZ on a 0 to 100 scale and CIE L* lightness.
 * Channels are linearised by srgbChannelToLinear and mixed by the srgbToXyz matrix; colorToLstar
 * runs the resulting Y through yToLstar. lstarToColor goes the other way, building a neutral grey
 * from L* and handing its XYZ to XyzColorConverter.argbFromXyz.
 */
package unnamed;

import android.graphics.Color;

public final class LabColorUtils {
    
    public static final float[][] xyzToLms = new float[][]{
            new float[]{0.401288f, 0.650173f, -0.051461f},
            new float[]{-0.250268f, 1.204414f, 0.045854f}, new float[] {-0.002079f, 0.048952f, 0.953127f}
    };
    public static final float[][] lmsToXyz = new float[][] {
            new float[]{1.8620678f, -1.0112547f, 0.14918678f},
            new float[]{0.38752654f, 0.62144744f, -0.00897398f},
            new float[]{-0.0158415f, -0.03412294f, 1.0499644f}
    };
    public static final float[] whitePoint = new float[] {95.047f, 100.0f, 108.883f};
    /**
     * The middle row holds the luminance weights, the only row colorToY uses.
     */
    public static final float[][] srgbToXyz = new float[][] {
            new float[]{0.41233894f, 0.35762063f, 0.18051042f},
            new float[]{0.2126f, 0.7152f, 0.0722f},
            new float[] {0.01932141f, 0.11916382f, 0.9503448f}
    };
    
    public static float colorToLstar(int color) {
        return yToLstar(colorToY(color));
    }
    
    public static void colorToXyz(int color, float[] outXyz) {
        float r = LabColorUtils.srgbChannelToLinear(Color.red(color));
        float g = LabColorUtils.srgbChannelToLinear(Color.green(color));
        float b = LabColorUtils.srgbChannelToLinear(Color.blue(color));
        outXyz[0] = r * LabColorUtils.srgbToXyz[0][0] + g * LabColorUtils.srgbToXyz[0][1] + b * LabColorUtils.srgbToXyz[0][2];
        outXyz[1] = r * LabColorUtils.srgbToXyz[1][0] + g * LabColorUtils.srgbToXyz[1][1] + b * LabColorUtils.srgbToXyz[1][2];
        outXyz[2] = r * LabColorUtils.srgbToXyz[2][0] + g * LabColorUtils.srgbToXyz[2][1] + b * LabColorUtils.srgbToXyz[2][2];
    }
    
    public static float colorToY(int color) {
        return LabColorUtils.srgbChannelToLinear(Color.red(color)) * LabColorUtils.srgbToXyz[1][0]
               + LabColorUtils.srgbChannelToLinear(Color.green(color)) * LabColorUtils.srgbToXyz[1][1]
               + LabColorUtils.srgbChannelToLinear(Color.blue(color)) * LabColorUtils.srgbToXyz[1][2];
    }
    
    public static int lstarToColor(float lstar) {
        if (lstar < 1.0f) {
            // Lightness below 1 gives opaque black (0xFF000000) and lightness above 99 gives
            // opaque white (-1).
            return -16777216;
        }
        if (lstar > 99.0f) {
            return -1;
        }
        // Grey of the given lightness: the X and Z components share fy with Y
        float fy = (lstar + 16.0f) / 116.0f;
        // Y switches branch at L* 8 while X and Z test the cube against 0.008856452; the two
        // boundaries nearly coincide, since (24/116) cubed is about 0.00886.
        float y = lstar > 8.0f ? fy * fy * fy : lstar / 903.2963f;
        float cube = fy * fy * fy;
        boolean cubeAboveEpsilon = cube > 0.008856452f;
        float x = cubeAboveEpsilon ? cube : (fy * 116.0f - 16.0f) / 903.2963f;
        float z = cubeAboveEpsilon ? cube : (fy * 116.0f - 16.0f) / 903.2963f;
        // Example: L* 50 gives fy 0.569 and cube 0.184, so each component is 18.4 percent of the
        // matching white point value, a mid grey.
        return XyzColorConverter.argbFromXyz(x * whitePoint[0], y * whitePoint[1], z * whitePoint[2]);
    }
    
    public static float lstarToY(float lstar) {
        return 100.0f * (lstar > 8.0f ? (float) Math.pow((lstar + 16.0) / 116.0, 3.0) : lstar / 903.2963f);
    }
    
    public static float lerp(float start, float stop, float amount) {
        return start + (stop - start) * amount;
    }
    
    public static float srgbChannelToLinear(int channel) {
        float v = channel / 255.0f;
        // Channels 0 to 10 fall on the linear segment; 255 maps to exactly 100 and 0 to 0.
        return (v <= 0.04045f ? v / 12.92f : (float) Math.pow((v + 0.055f) / 1.055f, 2.4000000953674316)) * 100.0f;
    }
    
    public static float yToLstar(float y) {
        float yRel = y / 100.0f;
        // Takes Y on the 0 to 100 scale: Y 18.42 gives a cube root of 0.1842 of about 0.569, times
        // 116 minus 16, which is about 50.
        return yRel <= 0.008856452f ? yRel * 903.2963f : (float) Math.cbrt(
                yRel) * 116.0f - 16.0f;
    }
}
