/*
 * Names a readable input, reports its origin and opens it as a stream.
 */
package unnamed;

import java.io.InputStream;

public interface StreamSource {
    public abstract SourceModel.Stream.Origin getSource();

    public abstract String getName();

    public abstract InputStream open();
}
