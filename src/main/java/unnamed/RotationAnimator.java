package unnamed;

import android.view.View;

/**
 * Cycle set whose value is used for a view's rotation.
 */
public abstract class RotationAnimator extends TimeCycleSet {

    /**
     * @return whether the cycle is still running.
     */
    public abstract boolean animateView(
        View view, float speed, long timeMillis, CycleCache unitsState);

    public float computeAngle(
        float speed, long timeMillis, View component, CycleCache unitsState) {
        curveFit.getPos(speed, this.cache);
        float[] values = this.cache;
        float period = values[1];
        // A zero period means no cycling. The value at index 2 is returned as a fixed angle and
        // continuous is cleared.
        if (period == 0.0F) {
            continuous = false;
            return values[2];
        }
        if (Float.isNaN(lastCycle)) {
            throw null;
        }
        long elapsed = timeMillis - lastTime;
        // Elapsed is scaled by 1e-9 and by the period, then wrapped to below 1. For example, 0.9
        // plus 0.5e9 times 1e-9 times 0.4 gives 1.1, which wraps to 0.1.
        lastCycle = (float) ((lastCycle + elapsed * 1e-09 * period) % 1.0);
        throw null;
    }

    /**
     * Rotates a view by the cycle value.
     */
    public static class ViewRotator extends RotationAnimator {

        /**
         * Sets the view's rotation to the cycle value plus the angle, in degrees,
         * of the direction (x, y).
         */
        public boolean rotateTowards(
            View view,
            CycleCache unitsState,
            float speed,
            long timeMillis,
            double x,
            double y) {
            float angle = computeAngle(speed, timeMillis, view, unitsState);
            // atan2(y, x) is in radians and is converted to degrees. Direction (0, 1) adds 90,
            // (-1, 0) adds 180.
            view.setRotation(angle + (float) Math.toDegrees(Math.atan2(y, x)));
            return continuous;
        }

        @Override
        public boolean animateView(
            View view, float speed, long timeMillis, CycleCache unitsState) {
            // Does not touch the view. It only reports whether the cycle is continuous.
            return continuous;
        }
    }
}
