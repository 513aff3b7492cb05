package unnamed;

/** The key of a child node ({@link StateKeys}). */
public final class NodeKey {
    public final String key;

    public NodeKey(String key) {
        this.key = key;
    }

    public static NodeKey of(String key) {
        return new NodeKey(key);
    }

    @Override
    public String toString() {
        return key;
    }
}
