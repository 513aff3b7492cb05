/*
 * Turns incoming binder transactions into calls on the AssetModuleCallback methods. onTransact
 * switches on the transaction code, reads an int, one Bundle, two Bundles or a Bundle list from
 * the parcel in the order they were written, and then calls the matching abstract method.
 * Subclasses supply those methods, and codes the switch does not list return false.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;

public abstract class AssetModuleCallbackStub extends TransactionBinder implements AssetModuleCallback {
    public AssetModuleCallbackStub() {
        // The interface descriptor string is handed unchanged to the TransactionBinder
        // constructor.
        super("com.google.android.play.core.assetpacks.protocol.IAssetModuleServiceCallback");
    }
    
    // Bundles that are read but not passed on are still consumed from the parcel.
    @Override
    public final boolean onTransact(int code, Parcel parcel) {
        // Fields must be read in the order the sender wrote them; skipping or reordering one read
        // shifts every later field in the parcel.
        switch (code) {
            case 2:
                // Java evaluates arguments left to right, so the session int is read before the
                // Bundle, matching the order in the parcel.
                this.onSessionResult(parcel.readInt(), ParcelReader.read(parcel, Bundle.CREATOR));
                break;
            case 3: {
                int sessionId = parcel.readInt();
                ParcelReader.read(parcel, Bundle.CREATOR);
                this.onSessionCancelled(sessionId);
                break;
            }
            case 4: {
                int sessionId = parcel.readInt();
                ParcelReader.read(parcel, Bundle.CREATOR);
                this.onSessionQueried(sessionId);
                break;
            }
            case 5:
                // Code 5 carries a typed list of Bundles rather than individual nullable Bundles
                // read through ParcelReader.
                this.onSessionStates(parcel.createTypedArrayList(Bundle.CREATOR));
                break;
            case 6: {
                Bundle bundle = (Bundle) ParcelReader.read(parcel, Bundle.CREATOR);
                ParcelReader.read(parcel, Bundle.CREATOR);
                this.onChunkNotified(bundle);
                break;
            }
            case 7:
                this.onError((Bundle) ParcelReader.read(parcel, Bundle.CREATOR));
                break;
            case 8: {
                Bundle bundle = (Bundle) ParcelReader.read(parcel, Bundle.CREATOR);
                ParcelReader.read(parcel, Bundle.CREATOR);
                this.onModuleNotified(bundle);
                break;
            }
            case 10: {
                Bundle bundle = (Bundle) ParcelReader.read(parcel, Bundle.CREATOR);
                ParcelReader.read(parcel, Bundle.CREATOR);
                this.onSessionNotified(bundle);
                break;
            }
            case 11:
                // Left-to-right evaluation makes the first Bundle in the parcel the first
                // argument; swapping the two reads would swap the parameters.
                this.onKeepAlive((Bundle) ParcelReader.read(parcel, Bundle.CREATOR), (Bundle) ParcelReader.read(parcel, Bundle.CREATOR));
                break;
            case 12:
                this.onChunkFileRequested((Bundle) ParcelReader.read(parcel, Bundle.CREATOR), (Bundle) ParcelReader.read(parcel, Bundle.CREATOR));
                break;
            case 13:
                this.onDownloadInfoRequested((Bundle) ParcelReader.read(parcel, Bundle.CREATOR), (Bundle) ParcelReader.read(parcel, Bundle.CREATOR));
                break;
            case 14:
                ParcelReader.read(parcel, Bundle.CREATOR);
                ParcelReader.read(parcel, Bundle.CREATOR);
                this.onModuleRemoved();
                break;
            case 15:
                ParcelReader.read(parcel, Bundle.CREATOR);
                this.onDownloadsCancelled();
                break;
            default:
                // Codes 1, 9 and anything outside 2 to 15 land here, read nothing from the parcel
                // and report false.
                return false;
        }
        return true;
    }
}
