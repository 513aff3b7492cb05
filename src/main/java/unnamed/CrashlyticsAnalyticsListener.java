package unnamed;

import android.os.Bundle;

/**
 * Event sink used when Firebase Analytics is not available; it only logs that the event was skipped.
 */
public class CrashlyticsAnalyticsListener implements AnalyticsEventSink {

  @Override
  public void logEvent(String name, Bundle extras) {
    CrashLog.getInstance().log(ACTION_ANALYTICS_NOT_PRESENT_MESSAGE);
  }

  private static final String ACTION_ANALYTICS_NOT_PRESENT_MESSAGE = "Skipping logging Crashlytics event to Firebase, no Firebase Analytics";
}
