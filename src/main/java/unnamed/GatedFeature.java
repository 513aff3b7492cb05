package unnamed;

/** The feature whose presence a {@link FeatureGate} reads. */
public interface GatedFeature {
}
