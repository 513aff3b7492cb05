package unnamed;

import android.os.Bundle;

/** Where analytics events go ({@link CrashlyticsAnalyticsListener}). */
public interface AnalyticsEventSink {
    void logEvent(String name, Bundle extras);
}
