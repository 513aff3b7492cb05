/*
 * Keeps only children lying between a start and an end bound, both inclusive under the comparator
 * in index, and leaves the remaining work to a wrapped gl1. The bounds are computed once in the
 * constructor from m13. Both update paths, d for a whole node and e for one child, swap
 * out-of-range values for fx0.p() before calling the wrapped filter, so it only receives in-range
 * values.
 */
package unnamed;

public class RangeFilter implements ga2 {
    public final gl1 filter;
    public final el1 index;
    public final b82 startBound;
    public final b82 endBound;

    public RangeFilter(m13 params) {
        this.filter = new gl1(params.b());
        this.index = params.b();
        this.startBound = createStartBound(params);
        this.endBound = createEndBound(params);
    }

    /**
     * When params.j() is false there is no end key, so g() on the same params.b() object supplies
     * the bound; otherwise it is built from c() and d().
     */
    public static b82 createEndBound(m13 params) {
        if (params.j()) {
            z80 endKey = params.c();
            return params.b().f(endKey, params.d());
        }
        return params.b().g();
    }

    /**
     * Mirrors createEndBound: l() chooses between a bound built from e() and f() and the fallback
     * h().
     */
    public static b82 createStartBound(m13 params) {
        if (params.l()) {
            z80 startKey = params.e();
            return params.b().f(startKey, params.f());
        }
        return params.b().h();
    }

    @Override // unnamed.ga2
    public ga2 b() {
        return this.filter;
    }

    @Override // unnamed.ga2
    public hl1 d(hl1 oldNode, hl1 newNode, u80 optChangeAccumulator) {
        hl1 filtered;
        // When this check on n() holds, the whole new node is replaced by hl1.f(fx0.p(), index)
        // without looking at any child.
        if (newNode.n().u0()) {
            filtered = hl1.f(fx0.p(), this.index);
        } else {
            filtered = newNode.r(nx2.a());
            // Iterates the original newNode, not filtered, so replacing entries in filtered cannot
            // disturb the loop.
            for (b82 namedNode : newNode) {
                if (!matchesRange(namedNode)) {
                    filtered = filtered.q(namedNode.c(), fx0.p());
                }
            }
        }
        return this.filter.d(oldNode, filtered, optChangeAccumulator);
    }

    @Override // unnamed.ga2
    public hl1 a(hl1 oldNode, fa2 oldSnap) {
        return oldNode;
    }

    @Override // unnamed.ga2
    public hl1 e(hl1 snapshot, z80 key, fa2 value, vl2 accumulator, ga2.a source, u80 optChangeAccumulator) {
        // An out-of-range child is passed on as fx0.p() instead of being dropped, so the wrapped
        // filter still runs for that key.
        fa2 newValue = matchesRange(new b82(key, value)) ? value : fx0.p();
        return this.filter.e(snapshot, key, newValue, accumulator, source, optChangeAccumulator);
    }

    @Override // unnamed.ga2
    public boolean c() {
        return true;
    }

    @Override // unnamed.ga2
    public el1 getIndex() {
        return this.index;
    }

    public b82 getStart() {
        return this.startBound;
    }

    public b82 getEnd() {
        return this.endBound;
    }

    /**
     * Inclusive at both ends: a child comparing equal to either bound gives 0, which passes the <=
     * 0 test.
     */
    public boolean matchesRange(b82 namedNode) {
        return this.index.compare(getStart(), namedNode) <= 0 && this.index.compare(namedNode, getEnd()) <= 0;
    }
}
