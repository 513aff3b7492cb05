/*
 * Adapts a DataSender to ReporterClient; the first constructor builds one over an HttpTransport
 * for the config and a ReporterDescriptor, wrapped in a DataSenderHolder.
 */
package unnamed;

import com.yandex.metrica.rtm.client.DataSender;
import com.yandex.metrica.rtm.client.ReporterDescriptor;

public class DataSenderWrapper implements ReporterClient {

   public final DataSender dataSender;

   public DataSenderWrapper(ClientConfig config, String apiKey, boolean enableLogging) {
      this(new DataSenderHolder(new DataSender(
            new HttpTransport(config), new ReporterDescriptor(apiKey, enableLogging))));
   }

   public DataSenderWrapper(DataSenderHolder dataSenderHolder) {
      dataSender = dataSenderHolder.getDataSender();
   }
}
