/*
 * An exception whose message constructor rejects a null or empty message through
 * Preconditions.checkNotEmpty before storing it.
 */
package unnamed;

import com.google.android.gms.common.internal.Preconditions;

public class DetailException extends Exception {
    @Deprecated
    public DetailException() {
    }

    public DetailException(String message) {
        super(Preconditions.checkNotEmpty(message, "Detail message must not be empty"));
    }
}
