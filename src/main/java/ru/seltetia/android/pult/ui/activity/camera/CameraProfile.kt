/*
 * Defines two singleton camera profiles, each pairing a lens chooser with a CameraConfiguration.
 * StandardProfile takes the primary lens and combines the sum and max aggregators through
 * applyFirstNonNull. LowRangeProfile takes the secondary lens and only the max aggregator. Both
 * pass the four sorters in the same order, and they differ in the preferred value.
 */
package ru.seltetia.android.pult.ui.activity.camera

import unnamed.CameraConfiguration
import unnamed.IntRanges
import unnamed.LensPosition
import unnamed.SizeSelectors
import unnamed.applyFirstNonNull
import unnamed.getFirstSorter
import unnamed.getFourthSorter
import unnamed.getSecondSorter
import unnamed.getThirdSorter
import unnamed.maxAggregator
import unnamed.pickBest
import unnamed.sumAggregator

abstract class CameraProfile(
    val lensPosition: ((Iterable<LensPosition>) -> LensPosition),
    var configuration: CameraConfiguration
) {
    object StandardProfile : CameraProfile(
        SizeSelectors.primaryLens(),
        CameraConfiguration(
            applyFirstNonNull(
                sumAggregator(),
                maxAggregator()
            ),
            applyFirstNonNull(
                getFirstSorter(),
                getSecondSorter(),
                getThirdSorter(),
                getFourthSorter()
            ),
            IntRanges.preferredValue(50),
            null,
            null,
            pickBest()
        )
    )

    object LowRangeProfile : CameraProfile(
        SizeSelectors.secondaryLens(),
        CameraConfiguration(
            maxAggregator(),
            applyFirstNonNull(
                getFirstSorter(),
                getSecondSorter(),
                getThirdSorter(),
                getFourthSorter()
            ),
            IntRanges.preferredValue(70),
            null,
            null,
            pickBest()
        )
    )
}
