/*
 * Holds a view's bounds at one keyframe time and turns interpolated attribute values back into
 * view geometry. Attribute ids 1 to 4 stand for x, y, width and height, and id 5 for path
 * rotation, matching the positions in names. getCenter turns such values and their rates into a
 * center point and its velocity, while applyParameters also rotates, measures and lays out a View.
 * When path is set, x and y are read as a radius and an angle around that curve's center. Points
 * sort by mTime.
 */
package unnamed;

import android.view.View;

import androidx.constraintlayout.widget.a;

import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * Position, size and velocity state of a view at one point of a motion path.
 */
public class MotionPathPoint implements Comparable<MotionPathPoint> {
    /**
     * The index of each entry is the attribute id used by the switch statements below, so position
     * is id 0 and pathRotate is id 5.
     */
    public static String[] names = {"position", "x", "y", "width", "height", "pathRotate"};
    public TimingCurve easingCurve;
    public float position;
    public float mTime;
    public float left;
    public float top;
    public float width;
    public float height;
    public int mDrawPath = 0;
    public float mPathRotate = Float.NaN;
    public float mProgress = Float.NaN;
    public int mPathMotionArc;
    /**
     * The chained assignment sets both mPathMotionArc and mAnimateRelativeTo to MotionKeys.UNSET.
     */
    public int mAnimateRelativeTo = mPathMotionArc = MotionKeys.UNSET;
    public float mAnimateCircleAngleTo = Float.NaN;
    public MotionCurve path = null;
    public LinkedHashMap<String, a> customAttributes = new LinkedHashMap<>();
    public int mMode = 0;
    /**
     * Scratch arrays indexed by attribute id, filled during each applyParameters call; they start
     * with 18 slots and are grown there when an id does not fit.
     */
    public double[] mValuesBuffer = new double[18];
    public double[] mTimePoint = new double[18];

    /**
     * Writes the view's center into point and the center's velocity into val. Ids not listed in
     * toUse keep the stored bounds with a zero rate; for example, left 10, width 20, toUse {1},
     * data {30}, vpoint {4} gives point[0] = 40 and val[0] = 4.
     */
    public void getCenter(double p, int[] toUse, double[] data, float[] point, double[] vpoint, float[] val) {
        float x = left;
        float y = top;
        float w = width;
        float h = height;
        float dx = 0.0f;
        float dy = 0.0f;
        float dw = 0.0f;
        float dh = 0.0f;

        for (int i = 0; i < toUse.length; i++) {
            float value = (float) data[i];
            float vvalue = (float) vpoint[i];
            switch (toUse[i]) {
                case 1:
                    x = value;
                    dx = vvalue;
                    break;
                case 2:
                    y = value;
                    dy = vvalue;
                    break;
                case 3:
                    w = value;
                    dw = vvalue;
                    break;
                case 4:
                    h = value;
                    dh = vvalue;
                    break;
            }
        }
        // The center moves at the corner's rate plus half the size's rate, so dx 4 and dw 2 give
        // vx 5.
        float vx = dw / 2.0f + dx;
        float vy = dh / 2.0f + dy;
        if (path != null) {
            // x and y are a radius and an angle around the center of the relative path
            float[] position = new float[2];
            float[] vrr = new float[2];
            path.getCenter(p, position, vrr);
            float pathX = position[0];
            float pathY = position[1];
            float pathVx = vrr[0];
            float pathVy = vrr[1];
            double radius = x;
            double angle = y;
            // With angle 0 and radius 50 around a path center of (100, 100), the center lands at
            // (100, 50), straight above; sin and cos take the angle in radians.
            double centerX = pathX + Math.sin(angle) * radius;
            y = (float) (pathY - radius * Math.cos(angle) - h / 2.0f);
            double radiusVelocity = dx;
            double velocityX = pathVx + Math.sin(angle) * radiusVelocity;
            double cos = Math.cos(angle);
            double angleVelocity = dy;
            // Chain rule on x = pathX + r sin a and y = pathY - r cos a, with dx as the radius
            // rate and dy as the angle rate.
            vy = (float) (pathVy - radiusVelocity * Math.cos(angle) + radius * Math.sin(angle) * angleVelocity);
            vx = (float) (velocityX + radius * cos * angleVelocity);
            x = (float) (centerX - w / 2.0f);
        }
        point[0] = x + w / 2.0f + 0.0f;
        point[1] = y + h / 2.0f + 0.0f;
        val[0] = vx;
        val[1] = vy;
    }

    /**
     * Builds this frame's bounds from data, slope and optional cycle offsets keyed by the ids in
     * toUse, then applies rotation and bounds to view. When path is set, the center velocity
     * overwrites slope[0] and slope[1].
     */
    public void applyParameters(float time, View view, int[] toUse, double[] data, double[] slope, double[] cycle, boolean forceMeasure) {

        float x = left;
        float y = top;
        float w = width;
        float h = height;

        // The last entry of toUse is taken as the largest id, so toUse is expected in ascending
        // order; toUse {1, 2, 20} grows both buffers to 21 slots.
        if (toUse.length != 0 && mValuesBuffer.length <= toUse[toUse.length - 1]) {
            int num = toUse[toUse.length - 1] + 1;
            mValuesBuffer = new double[num];
            mTimePoint = new double[num];
        }
        // NaN marks ids that are absent from this call. mTimePoint is not cleared, so only its
        // entries for listed ids are current.
        Arrays.fill(mValuesBuffer, Double.NaN);

        for (int i = 0; i < toUse.length; i++) {
            mValuesBuffer[toUse[i]] = data[i];
            mTimePoint[toUse[i]] = slope[i];
        }
        float stx = 0.0f;
        float sty = 0.0f;
        float stw = 0.0f;
        float sth = 0.0f;
        float pathRotate = Float.NaN;
        // When cycle is given, it is read at every buffer index and must be at least as long as
        // mValuesBuffer.
        for (int i = 0; i < mValuesBuffer.length; i++) {
            if (Double.isNaN(mValuesBuffer[i])) {
                if (cycle == null || cycle[i] == 0) {
                    continue;
                }
            }

            // An id whose value is NaN but whose cycle entry is non-zero takes the offset alone:
            // cycle 5 for id 1 sets x to 5, not left + 5.
            double deltaCycle = cycle == null ? 0 : cycle[i];
            double result = mValuesBuffer[i];
            if (!Double.isNaN(result)) {
                deltaCycle += mValuesBuffer[i];
            }

            float vcm = (float) deltaCycle;

            float vdm = (float) mTimePoint[i];
            switch (i) {
                case 1:
                    stx = vdm;
                    x = vcm;
                    break;
                case 2:
                    sty = vdm;
                    y = vcm;
                    break;
                case 3:
                    stw = vdm;
                    w = vcm;
                    break;
                case 4:
                    sth = vdm;
                    h = vcm;
                    break;
                case 5:
                    pathRotate = vcm;
                    break;
            }
        }
        if (path != null) {
            // x and y are a radius and an angle around the center of the relative path
            float[] position = new float[2];
            float[] vr = new float[2];
            path.getCenter(time, position, vr);
            float x2 = position[0];
            float y2 = position[1];
            float dx = vr[0];
            float dy = vr[1];

            double radius = x;
            double angle = y;
            double centerX = x2 + Math.sin(angle) * radius;
            y = (float) (y2 - Math.cos(angle) * radius - h / 2);

            double velocityX = dx + Math.sin(angle) * stx;
            double cosRadius = Math.cos(angle) * radius;
            float vx = (float) (velocityX + cosRadius * sty);
            x = (float) (centerX - w / 2);
            float vy = (float) (dy - stx * Math.cos(angle) + radius * Math.sin(angle) * sty);

            if (slope.length >= 2) {
                slope[0] = vx;
                slope[1] = vy;
            }

            if (!Float.isNaN(pathRotate)) {
                // Adds pathRotate to the direction of motion in degrees; velocity (0, 1) gives
                // atan2 = 90, so pathRotate 0 turns the view 90 degrees.
                view.setRotation((float) (pathRotate + Math.toDegrees(Math.atan2(vy, vx))));
            }
        } else if (!Float.isNaN(pathRotate)) {
            view.setRotation((float) (pathRotate + Math.toDegrees(Math.atan2(sty + (sth / 2), stx + (stw / 2)))));
        }

        if (view instanceof BoundsView) {
            ((BoundsView) view).setBounds(x, y, x + w, y + h);
        } else {
            // Adding 0.5 before the int cast rounds non-negative coordinates; right and bottom
            // come from the shifted left plus the float size, so x 10.6 and w 20.3 give 11 and 31.
            x += 0.5f;
            y += 0.5f;
            int ix1 = (int) x;
            int iy1 = (int) y;
            int ix2 = (int) (x + w);
            int iy2 = (int) (y + h);
            int iw = (ix2 - ix1);
            int ih = (iy2 - iy1);

            // Measuring is skipped when the size matches the last measurement unless forceMeasure
            // is set; layout runs every time.
            boolean remeasure = iw != view.getMeasuredWidth() || ih != view.getMeasuredHeight();
            if (remeasure || forceMeasure) {
                view.measure(View.MeasureSpec.makeMeasureSpec(iw, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(ih, View.MeasureSpec.EXACTLY));
            }
            view.layout(ix1, iy1, ix2, iy2);
        }
    }

    /**
     * Orders points by mTime alone, so equal times compare as equal.
     */
    @Override
    public int compareTo(MotionPathPoint o) {

        return Float.compare(mTime, o.mTime);
    }

}
