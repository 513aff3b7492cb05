/*
 * Holds shared NodeKey constants, each built once by NodeKey.of from a fixed string name.
 */
package unnamed;

public class StateKeys {
    public static final NodeKey infoKey = NodeKey.of(".info");
    public static final NodeKey serverTimeOffsetKey = NodeKey.of("serverTimeOffset");
    public static final NodeKey authenticatedKey = NodeKey.of("authenticated");
    public static final NodeKey connectedKey = NodeKey.of("connected");

}
