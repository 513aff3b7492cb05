/*
 * Each getter uses FunctionUtils.findEqualTo to build a function from FlashMode values to a
 * nullable FlashMode, for Off, On, Auto and Torch in that order.
 */
package unnamed

fun getFirstSorter(): Function1<Iterable<FlashMode>, FlashMode?> = FunctionUtils.findEqualTo(FlashMode.Off)

fun getSecondSorter(): Function1<Iterable<FlashMode>, FlashMode?> = FunctionUtils.findEqualTo(FlashMode.On)

fun getThirdSorter(): Function1<Iterable<FlashMode>, FlashMode?> = FunctionUtils.findEqualTo(FlashMode.Auto)

fun getFourthSorter(): Function1<Iterable<FlashMode>, FlashMode?> = FunctionUtils.findEqualTo(FlashMode.Torch)
