package unnamed;

/** How the server answered a token request ({@link AuthTokenResult}). */
public final class ResponseCode {
}
