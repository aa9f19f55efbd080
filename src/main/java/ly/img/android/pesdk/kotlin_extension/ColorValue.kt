package ly.img.android.pesdk.kotlin_extension

/**
 * An ARGB literal, such as 0x66FFFFFF, as a colour int.
 */
@Suppress("FunctionName")
fun ColorValue(argb: Long): Int = argb.toInt()
