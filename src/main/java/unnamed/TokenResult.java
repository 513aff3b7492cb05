/*
 * Immutable auth token result holding the token, its expiry timestamp and a response code, with
 * value-based equality against any AuthTokenResult. The nested builder collects the same three
 * values, and build creates the result, requiring only that the expiry was set.
 */
package unnamed;

public final class TokenResult extends AuthTokenResult {
  public final String token;
  public final long tokenExpirationTimestamp;
  public final ResponseCode responseCode;

  public TokenResult(String token, long tokenExpirationTimestamp, ResponseCode responseCode) {
    this.token = token;
    this.tokenExpirationTimestamp = tokenExpirationTimestamp;
    this.responseCode = responseCode;
  }

  @Override
  public ResponseCode getResponseCode() {
    return responseCode;
  }

  @Override
  public String getToken() {
    return token;
  }

  @Override
  public String toString() {
    return "TokenResult{"
        + "token="
        + token
        + ", tokenExpirationTimestamp="
        + tokenExpirationTimestamp
        + ", responseCode="
        + responseCode
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares through the AuthTokenResult getters, so any implementation with equal token, expiry
    // and response code counts as equal; nulls match only nulls.
    if (o instanceof AuthTokenResult) {
      AuthTokenResult that = (AuthTokenResult) o;
      return (this.token == null ? that.getToken() == null : this.token.equals(that.getToken()))
          && this.tokenExpirationTimestamp == that.getTokenExpirationTimestamp()
          && (this.responseCode == null
              ? that.getResponseCode() == null
              : this.responseCode.equals(that.getResponseCode()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (token == null) ? 0 : token.hashCode();
    h$ *= 1000003;
    // Folds the 64-bit expiry into the int hash by XOR of its high and low halves; the compound
    // assignment narrows the long result to int.
    h$ ^= (tokenExpirationTimestamp >>> 32) ^ tokenExpirationTimestamp;
    h$ *= 1000003;
    h$ ^= (responseCode == null) ? 0 : responseCode.hashCode();
    return h$;
  }

  @Override
  public long getTokenExpirationTimestamp() {
    return tokenExpirationTimestamp;
  }

  public static final class TokenResultBuilder extends AuthTokenResultBuilder {
    public String token;
    /**
     * Boxed Long so that an unset expiry stays null and build can detect it.
     */
    public Long tokenExpirationTimestamp;
    public ResponseCode responseCode;

    @Override
    public AuthTokenResultBuilder setToken(String token) {
      this.token = token;
      return this;
    }

    @Override
    public AuthTokenResultBuilder setTokenExpirationTimestamp(long tokenExpirationTimestamp) {
      this.tokenExpirationTimestamp = tokenExpirationTimestamp;
      return this;
    }

    @Override
    public AuthTokenResultBuilder setResponseCode(ResponseCode responseCode) {
      this.responseCode = responseCode;
      return this;
    }

    @Override
    public AuthTokenResult build() {
      String missing = "";
      // Only the expiry is required, and token and responseCode may stay null; building after
      // calling only setToken throws with the message "Missing required properties:
      // tokenExpirationTimestamp".
      if (tokenExpirationTimestamp == null) {
        missing += " tokenExpirationTimestamp";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new TokenResult(token, tokenExpirationTimestamp, responseCode);
    }
  }
}
