package unnamed;

import java.util.List;

/** The features present, looked up by class ({@link FeatureGate}, {@link ItemSelectionHelper}). */
public final class FeatureRegistry {
    public final List<Object> features;

    public FeatureRegistry(List<Object> features) {
        this.features = features;
    }

    /** The first feature of the class, or null. */
    public <T> T get(Class<T> featureClass) {
        for (Object feature : features) {
            if (featureClass.isInstance(feature)) {
                return featureClass.cast(feature);
            }
        }
        return null;
    }

    public boolean contains(Class<?> featureClass) {
        return get(featureClass) != null;
    }
}
