/*
 * LifecycleCallback whose onStart and onStop do nothing.
 */
package unnamed;

public class NoOpLifecycleCallback implements LifecycleCallback {
   @Override
   public void onStart() {
   }

   @Override
   public void onStop() {
   }
}
