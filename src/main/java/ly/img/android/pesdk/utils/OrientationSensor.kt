package ly.img.android.pesdk.utils

import android.content.Context
import android.view.OrientationEventListener

/**
 * Follows the device orientation from the accelerometer, from the first initSensor on.
 */
object OrientationSensor {
    private var listener: OrientationEventListener? = null

    /** The last angle that the device reported, in degrees. */
    @JvmStatic
    var angle = 0
        private set

    @JvmStatic
    @Synchronized
    fun initSensor(context: Context) {
        // Only the first call's context is used; later calls do nothing.
        if (listener == null) {
            listener = object : OrientationEventListener(context) {
                override fun onOrientationChanged(orientation: Int) {
                    // ORIENTATION_UNKNOWN, reported when the device lies flat, keeps the last
                    // angle.
                    if (orientation != ORIENTATION_UNKNOWN) angle = orientation
                }
            }.apply { enable() }
        }
    }
}
