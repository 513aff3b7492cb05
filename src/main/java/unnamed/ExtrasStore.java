/*
 * Holds extras merged in from Bundles, where merge never replaces a key that already has a value,
 * and reads one Boolean flag from them.
 */
package unnamed;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class ExtrasStore {
  public final Map<String, Object> values = new HashMap<>();

  public final synchronized void merge(Bundle remote) {
    for (String key : remote.keySet()) {
      Object value = remote.get(key);
      // Null bundle values are skipped, and a key mapped to null counts as empty, so it can still
      // be filled.
      if (value != null && values.get(key) == null) {
        values.put(key, value);
      }
    }
  }

  public final synchronized boolean isUsingExtractorStream() {
    Object usingExtractorStream = values.get("usingExtractorStream");
    if (usingExtractorStream instanceof Boolean) {
      return (Boolean) usingExtractorStream;
    }
    return false;
  }
}
