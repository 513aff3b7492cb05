/*
 * Forwards Bundles to an EventToReporterProxy, built by default from an EventSerializer, the
 * context, a worker executor and an ExceptionHandlerAdapter over the reporter storage.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.yandex.metrica.rtm.service.EventToReporterProxy;

import java.util.concurrent.Executor;

public class MetricaBundleReporter implements BundleReporter {

   public final EventToReporterProxy proxy;

   public MetricaBundleReporter(EventSourceConfig eventSourceConfig, Context context, Executor workerExecutor, ReporterStorage reporterStorage) {
      this(new EventToReporterProxy(
            new EventSerializer(eventSourceConfig), context, workerExecutor,
            new ExceptionHandlerAdapter(reporterStorage)));
   }

   public MetricaBundleReporter(EventToReporterProxy eventToReporterProxy) {
      proxy = eventToReporterProxy;
   }

   @Override
   public void reportData(Bundle bundle) {
      // Any Throwable from the proxy, Errors included, is swallowed, so reportData never passes a
      // failure to its caller.
      try {
         proxy.reportData(bundle);
      } catch (Throwable t) {
         // Ignore
      }
   }
}
