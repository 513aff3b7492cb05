/*
 * Deprecated Coordinate subtype whose constructor only forwards latitude and longitude to super.
 */
package unnamed;

@Deprecated
public class LegacyCoordinate extends Coordinate {
    public LegacyCoordinate(double latitude, double longitude) {
        super(latitude, longitude);
    }
}
