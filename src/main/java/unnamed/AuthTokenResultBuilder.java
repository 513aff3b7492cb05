/*
 * An abstract fluent builder: each setter returns the builder so calls chain, and build yields the
 * AuthTokenResult holding the token, its expiry and the response code.
 */
package unnamed;

/** Builds an {@link AuthTokenResult} ({@link TokenResult.TokenResultBuilder}). */
public abstract class AuthTokenResultBuilder {
    public abstract AuthTokenResultBuilder setToken(String token);

    public abstract AuthTokenResultBuilder setTokenExpirationTimestamp(long tokenExpirationTimestamp);

    public abstract AuthTokenResultBuilder setResponseCode(ResponseCode responseCode);

    public abstract AuthTokenResult build();
}
