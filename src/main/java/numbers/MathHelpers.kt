/*
 * Clamps values: constrain(12, 0, 10) gives 10. The min test runs first, so min wins if min
 * exceeds max.
 */
package numbers

object MathHelpers {
    /** [value] held within [min] and [max]. */
    @JvmStatic
    fun constrain(value: Long, min: Long, max: Long): Long =
        if (value < min) min else if (value > max) max else value
}
