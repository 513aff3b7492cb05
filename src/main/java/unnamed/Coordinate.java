package unnamed;

/** A point by latitude and longitude ({@link LegacyCoordinate}). */
public class Coordinate {
    public final double latitude;
    public final double longitude;

    public Coordinate(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
