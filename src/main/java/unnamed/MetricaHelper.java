/*
 * Wraps several metrica SDK collaborators behind lifecycle-style entry points that each delegate
 * to one or two of them. The collaborators come in through the constructor, either all five or two
 * plus three taken from P.g(). Every method then forwards its arguments without keeping state of
 * its own.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.webkit.WebView;

import com.yandex.metrica.YandexMetricaConfig;
import com.yandex.metrica.impl.ob.D2;
import com.yandex.metrica.impl.ob.Hf;
import com.yandex.metrica.impl.ob.Jf;
import com.yandex.metrica.impl.ob.P;
import com.yandex.metrica.impl.ob.R2;
import com.yandex.metrica.impl.ob.a0;
import com.yandex.metrica.impl.ob.q;

public class MetricaHelper {

    public final Hf reporter;
    public final D2 sessionTracker;

    public final q activityTracker;
    public final com.yandex.metrica.impl.ob.o2 eventReporter;
    public final a0 crashReporter;

    /**
     * Calls P.g() three times, taking one collaborator from each result.
     */
    public MetricaHelper(Hf reporter, D2 sessionTracker) {
        this(
                reporter,
                sessionTracker,
                P.g().b(),
                P.g().k(),
                P.g().e()
        );
    }

    public MetricaHelper(
            Hf reporter,
            D2 sessionTracker,
            q activityTracker,
            com.yandex.metrica.impl.ob.o2 eventReporter,
            a0 crashReporter
    ) {
        this.reporter = reporter;
        this.sessionTracker = sessionTracker;
        this.activityTracker = activityTracker;
        this.eventReporter = eventReporter;
        this.crashReporter = crashReporter;
    }

    /**
     * activityTracker.a receives the application before eventReporter.a() runs, and the result of
     * that second call is returned.
     */
    public q.c initialize(Application application) {
        activityTracker.a(application);

        return eventReporter.a();
    }

    public void activate(Context context, YandexMetricaConfig config) {
        // Throws ClassCastException when config is not a com.yandex.metrica.b.
        com.yandex.metrica.b metricaConfig = (com.yandex.metrica.b) config;

        crashReporter.a(context);
        Boolean sessionsAutoTrackingEnabled = metricaConfig.sessionsAutoTrackingEnabled;
        // Session auto-tracking is on unless explicitly disabled
        if (sessionsAutoTrackingEnabled == null ? Boolean.TRUE : sessionsAutoTrackingEnabled) {
            eventReporter.a();
        }
        // Runs whether or not auto-tracking is on, after the optional eventReporter call.
        R2.a(context).b(metricaConfig);
    }

    /**
     * pause, resume and stop each make this identical call.
     */
    public void pause(Context context) {
        crashReporter.a(context);
    }

    public void resume(Context context) {
        crashReporter.a(context);
    }

    public void stop(Context context) {
        crashReporter.a(context);
    }

    public void bindWebView(WebView webView, Jf jf) {
        sessionTracker.a(webView, jf);
    }
}
