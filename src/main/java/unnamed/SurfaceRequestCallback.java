package unnamed;

/** Told about the surface a {@link SurfaceOutputHandler} hands out. */
public interface SurfaceRequestCallback {
}
