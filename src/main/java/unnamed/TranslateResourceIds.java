package unnamed;

/**
 * Holds a resource identifier as a compile-time constant for lookups.
 */
public final class TranslateResourceIds {
  /** Resource identifier for translate_models_metadata. */
  public static final int translate_models_metadata = 2131755011;
}
