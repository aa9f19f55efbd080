/*
 * Checks that PESDK.init keeps the application context and, through the initialisation it calls,
 * registers one listener on the accelerometer.
 */
package ly.img.android

import android.hardware.Sensor
import android.hardware.SensorManager
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class PESDKTest {
    @Test
    fun initKeepsTheAppContextAndFollowsTheAccelerometer() {
        val app = RuntimeEnvironment.getApplication()
        val sensors = shadowOf(app.getSystemService(SensorManager::class.java))
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        // The sensor is added before init, since the orientation listener can only register on a
        // sensor the manager already has.
        sensors.addSensor(accelerometer)
        PESDK.init(app)
        assertSame(app, PESDK.appContext)
        // single() fails when there is no listener or more than one.
        assertTrue(sensors.hasListener(sensors.listeners.single(), accelerometer))
    }
}
