/*
 * Stateless failure callback that logs a failed module install request, with its exception, under
 * the OptionalModuleUtils tag; INSTANCE is shared.
 */
package unnamed;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

public final class OptionalModuleFailureListener implements OnFailureListener {
   public static final OptionalModuleFailureListener INSTANCE = new OptionalModuleFailureListener();

   @Override
   public final void onFailure(Exception e) {
      Log.e("OptionalModuleUtils", "Failed to request modules install request", e);
   }
}
