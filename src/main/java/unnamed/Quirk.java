package unnamed;

/** A device feature or quirk that a {@link FeatureRegistry} holds ({@link VersionCheck}). */
public interface Quirk {
}
