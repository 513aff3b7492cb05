/*
 * Each factory returns the selector that aggregationSelector builds for one fixed Aggregation
 * kind: sum, max or min.
 */
package unnamed

fun sumAggregator(): (Iterable<Aggregation>) -> Aggregation
{
	return aggregationSelector(Aggregation.SumAggregation);
}

fun maxAggregator(): (Iterable<Aggregation>) -> Aggregation
{
	return aggregationSelector(Aggregation.MaxAggregation);
}

fun minAggregator(): (Iterable<Aggregation>) -> Aggregation
{
	return aggregationSelector(Aggregation.MinAggregation);
}
