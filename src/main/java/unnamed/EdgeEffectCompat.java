/*
 * Wraps EdgeEffect so callers can use the pull-distance API where the platform has it (SDK 31 and
 * up) and fall back to plain onPull elsewhere. Each public method checks SDK_INT and routes to
 * Api31Impl or to the older path, where getDistance is always 0.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.EdgeEffect;

public final class EdgeEffectCompat {
   public static EdgeEffect create(Context context, AttributeSet attrs) {
      return Build.VERSION.SDK_INT >= 31 ? Api31Impl.create(context, attrs) : new EdgeEffect(context);
   }

   public static float getDistance(EdgeEffect edgeEffect) {
      return Build.VERSION.SDK_INT >= 31 ? Api31Impl.getDistance(edgeEffect) : 0.0F;
   }

   /**
    * Below SDK 31 the whole delta counts as consumed: onPullDistance(e, 0.2f, 0.5f) calls onPull
    * and returns 0.2f.
    */
   public static float onPullDistance(EdgeEffect edgeEffect, float deltaDistance, float displacement) {
      if (Build.VERSION.SDK_INT >= 31) {
         return Api31Impl.onPullDistance(edgeEffect, deltaDistance, displacement);
      }
      onPull(edgeEffect, deltaDistance, displacement);
      return deltaDistance;
   }

   public static void onPull(EdgeEffect edgeEffect, float deltaDistance, float displacement) {
      Api21Impl.onPull(edgeEffect, deltaDistance, displacement);
   }

   public static class Api21Impl {
      public static void onPull(EdgeEffect edgeEffect, float deltaDistance, float displacement) {
         edgeEffect.onPull(deltaDistance, displacement);
      }
   }

   public static class Api31Impl {
      /**
       * Falls back to the context-only constructor if the two-argument constructor throws.
       */
      public static EdgeEffect create(Context context, AttributeSet attrs) {
         try {
            return new EdgeEffect(context, attrs);
         } catch (Throwable e) {
            return new EdgeEffect(context);
         }
      }

      /**
       * If the platform call throws, onPull is applied instead but 0 is returned, unlike the
       * pre-31 branch of the outer method, which returns deltaDistance.
       */
      public static float onPullDistance(EdgeEffect edgeEffect, float deltaDistance, float displacement) {
         try {
            return edgeEffect.onPullDistance(deltaDistance, displacement);
         } catch (Throwable e) {
            edgeEffect.onPull(deltaDistance, displacement);
            return 0.0F;
         }
      }

      public static float getDistance(EdgeEffect edgeEffect) {
         try {
            return edgeEffect.getDistance();
         } catch (Throwable e) {
            return 0.0F;
         }
      }
   }
}
