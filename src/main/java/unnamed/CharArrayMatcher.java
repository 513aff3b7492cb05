/*
 * Wraps a MatchTable initialized once at construction and answers match by passing the input along
 * with the result's offset and limit.
 */
package unnamed;

public class CharArrayMatcher implements TextMatcher {
    public MatchTable delegate;

    public CharArrayMatcher() {
        this.delegate = new MatchTable();
        this.delegate.initialize();
    }

    @Override
    public int match(char[] input, ResultData result) {
        return this.delegate.match(input, result.getOffset(), result.getLimit());
    }
}
