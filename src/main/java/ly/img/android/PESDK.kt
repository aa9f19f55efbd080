package ly.img.android

import android.content.Context

/**
 * The SDK's entry point: a caller hands in its Context once, before the SDK is used.
 */
object PESDK {
    @JvmStatic
    lateinit var appContext: Context
        private set

    @JvmStatic
    fun init(context: Context) {
        // The application context, so no Activity is held past its life.
        appContext = context.applicationContext
        // PESDKInit.init is private and kept by name, so it is found and called by reflection.
        Class.forName("ly.img.android.PESDKInit").getDeclaredMethod("init").apply { isAccessible = true }.invoke(null)
    }
}
