/*
 * Rounds degrees to the nearest right angle, so 350 gives 0.
 */
package unnamed

fun Int.roundToRightAngle(): Int {
    val roundUp = if (this % 90 > 45) 1 else 0
    return (this / 90 + roundUp) * 90 % 360
}
