package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Ties a getter to its field number in the encoded form ({@link LongPair}). */
@Retention(RetentionPolicy.RUNTIME)
public @interface FieldTag {
    int tag();
}
