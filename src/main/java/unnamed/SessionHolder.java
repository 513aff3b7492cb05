package unnamed;

public class SessionHolder extends SessionBase {

  /** Устанавливает коллбек и позволяет сбрасывать его в null */
  public synchronized void setCallback(final SessionCallback callback) {
    this.callback = callback;
  }

  /** Позволяет обновить идентификатор сессии. */
  public synchronized void setSessionId(final String id) {
    // Runs before the argument check, so its outcome comes first even for a null or empty id.
    checkState();

    if (id == null || id.isEmpty()) {
      throw new IllegalArgumentException("Session identifier is not allowed to be empty or null!");
    }

    // Only non-empty ids are stored; a rejected id leaves the previous one in place.
    sessionId = id;
  }

  /** Устанавливает переданные в сессию данные. */
  public void setSessionData(final SessionParams data) {
    sessionData = data;
  }

  /** Устанавливает переданные в сессию настройки. */
  public void setSessionOptions(final SessionParams options) {
    sessionOptions = options;
  }
}
