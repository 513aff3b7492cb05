package unnamed;

import com.google.mlkit.common.MlKitException;

/** A language identification model that could not be loaded. */
public class ModelLoadException extends MlKitException {
    public ModelLoadException(String message, int errorCode) {
        super(message, errorCode);
    }
}
