/*
 * Implements IServiceReporter and is built from a ReporterConfig.
 */
package unnamed;

import com.yandex.metrica.rtm.client.IServiceReporter;

public class ServiceReporterAdapter implements IServiceReporter {
    public ServiceReporterAdapter(ReporterConfig config) {
    }
}
