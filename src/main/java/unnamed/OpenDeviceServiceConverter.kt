/*
 * Turns a service IBinder into the service interface. It returns the local implementation when the
 * binder lives in the same process and otherwise wraps the remote binder in a proxy.
 */
package unnamed

import android.os.IBinder

object OpenDeviceServiceConverter : (IBinder) -> OpenDeviceIdentifierService? {
   override fun invoke(binder: IBinder) : OpenDeviceIdentifierService? {
      val obj = if (binder == null) {
         null;
      } else {
         val iInterface = binder.queryLocalInterface("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
         if(iInterface != null && iInterface is OpenDeviceIdentifierService) iInterface else OpenDeviceIdentifierServiceProxy(binder);
      }
      return obj;
   }
}
