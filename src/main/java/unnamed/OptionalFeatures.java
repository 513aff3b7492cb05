/*
 * Implements OptionalModuleApi by holding a Feature array. a() returns the same array reference
 * the constructor stored, not a copy.
 */
package unnamed;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.OptionalModuleApi;

public final class OptionalFeatures implements OptionalModuleApi {
   public final Feature[] features;

   public OptionalFeatures(Feature[] features) {
      this.features = features;
   }

   @Override
   public final Feature[] a() {
      Feature[] features = this.features;
      Feature[] holderFeatures = FeatureHolder.features;
      return features;
   }
}
