/*
 * Callback interface whose one method receives a Bundle.
 */
package unnamed;

import android.os.Bundle;

public interface DataReportListener {
    void reportData(Bundle bundle);
}
