package unnamed;

/** A token, when it expires and how the server answered ({@link TokenResult}). */
public abstract class AuthTokenResult {
    public abstract String getToken();

    public abstract long getTokenExpirationTimestamp();

    public abstract ResponseCode getResponseCode();
}
