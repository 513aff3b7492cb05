/*
 * Records once, at construction, whether the registry contains GatedFeature.
 */
package unnamed;

public class FeatureGate {
	public final boolean enabled;

	public FeatureGate(FeatureRegistry container) {
		this.enabled = container.contains(GatedFeature.class);
	}

	public boolean isEnabled() {
		return this.enabled;
	}
}
