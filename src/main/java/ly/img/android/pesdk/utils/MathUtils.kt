/*
 * Clamps a value into [min, max]; clamp(5f, 10f, 20f) gives 10f.
 */
package ly.img.android.pesdk.utils

object MathUtils {
    @JvmStatic
    fun clamp(value: Float, min: Float, max: Float) = if (value < min) min else if (value > max) max else value
}
