/*
 * Binder interface with success and failure callbacks, each receiving a Bundle.
 */
package unnamed;

import android.os.Bundle;
import android.os.IInterface;

public interface ServiceCallback extends IInterface {

	public void onSuccess(Bundle paramBundle);

	public void onFailure(Bundle paramBundle);

}
