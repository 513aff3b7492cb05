package unnamed;

/** A device's camera quirk ({@link CameraFacingChecker}). */
public interface CameraQuirk {
}
