/*
 * Adapts the framework Animatable2.AnimationCallback to two overridable no-op hooks: the callback
 * forwards each start and end event, with its Drawable, to onAnimationStarted and
 * onAnimationEnded.
 */
package unnamed;

import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;

public abstract class AnimationListenerBase {
   public Animatable2.AnimationCallback callback;

   /**
    * Creates the callback on the first call and returns that same object afterwards, so the object
    * passed in to register can be passed again to unregister.
    */
   public Animatable2.AnimationCallback getCallback() {
      if (this.callback == null) {
         this.callback = new Animatable2.AnimationCallback() {
            @Override
            public void onAnimationEnd(Drawable drawable) {
               AnimationListenerBase.this.onAnimationEnded(drawable);
            }

            @Override
            public void onAnimationStart(Drawable drawable) {
               AnimationListenerBase.this.onAnimationStarted(drawable);
            }
         };
      }

      return this.callback;
   }

   public void onAnimationStarted(Drawable drawable) {
   }

   public void onAnimationEnded(Drawable drawable) {
   }
}
