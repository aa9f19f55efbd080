/*
 * Runs the colour pipette as a caller would: it starts the SDK under Robolectric, paints a frame
 * holding a gradient image, and wires a ColorPipetteUILayer and a ColorPipetteRenderer to one
 * StateHandler. It then feeds a tap and a drag, printing the crossfire and the colours read after
 * each touch. The layer moves the crossfire in ColorPipetteState and the renderer reads the frame
 * there, so every touch is followed by a render. Finally the layer's UI is drawn over a copy of
 * the frame and saved as a PNG.
 */
package ly.img.android.example

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.MotionEvent
import android.view.View
import ly.img.android.PESDK
import ly.img.android.pesdk.backend.layer.ColorPipetteUILayer
import ly.img.android.pesdk.backend.model.state.ColorPipetteState
import ly.img.android.pesdk.backend.model.state.ShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.render.ColorPipetteRenderer
import ly.img.android.pesdk.utils.TransformedMotionEvent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSensor
import java.io.FileOutputStream

/** A caller's use of the colour pipette, run under Robolectric by the README's example command. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PipetteExample {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        // PESDK.init follows the accelerometer, as PESDKTest checks, so the shadowed SensorManager
        // is given one before init.
        shadowOf(app.getSystemService(SensorManager::class.java)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        PESDK.init(app)
        val stateHandler = StateHandler(app)

        // An image of 200 x 100 pixels, shown twice its size at (10, 20) on a screen of 320 x 480.
        val frame = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)
        // The gradient is red at x 10 and blue from x 320 on; CLAMP keeps the image's right part,
        // up to 410, blue.
        val image = Paint().apply { shader = LinearGradient(10f, 0f, 320f, 0f, Color.RED, Color.BLUE, Shader.TileMode.CLAMP) }
        Canvas(frame).apply {
            drawColor(Color.DKGRAY)
            drawRect(10f, 20f, 410f, 220f, image)
            // White lines at x 16, 28, … 316 give neighbouring pixels different colours, so color
            // and smoothColor can differ near a line.
            for (x in 16..320 step 12) drawLine(x.toFloat(), 20f, x.toFloat(), 220f, Paint().apply { color = Color.WHITE })
        }
        stateHandler.getStateModel(ShowState::class.java).apply { imageRect.set(0f, 0f, 200f, 100f); stageRect.set(0f, 0f, 320f, 480f) }

        val layer = ColorPipetteUILayer(stateHandler)
        // Scale first, then translate: image (0, 0) maps to (10, 20) and (200, 100) maps to (410,
        // 220), the rect painted above and passed to setImageRect.
        layer.transformation.apply { setScale(2f, 2f); postTranslate(10f, 20f) }
        layer.view = View(app).also { Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(it) }
        val state = stateHandler.getStateModel(ColorPipetteState::class.java).apply { isInEditMode = true }
        layer.setImageRect(Rect(10, 20, 410, 220))
        layer.onActivated()
        val renderer = ColorPipetteRenderer(frame, stateHandler)

        fun touch(action: Int, x: Float, y: Float) {
            layer.onMotionEvent(TransformedMotionEvent(MotionEvent.obtain(0, 0, action, x, y, 0)))
            renderer.render()
            println("%-4s crossfire (%.1f, %.1f) color #%08X smoothColor #%08X".format(MotionEvent.actionToString(action).removePrefix("ACTION_"),
                    state.positionX, state.positionY, state.color, state.smoothColor))
        }
        println("tap")
        touch(MotionEvent.ACTION_DOWN, 60f, 70f)
        touch(MotionEvent.ACTION_UP, 60f, 70f)
        println("drag")
        touch(MotionEvent.ACTION_DOWN, 100f, 100f)
        // These are moves at x 140, 180, 220 and 260. As ColorPipetteUILayerTest expects, each
        // takes the crossfire halfway towards where the finger's travel since the down points, so
        // the first goes from (60, 70) to (80, 95).
        for (x in 140..260 step 40) touch(MotionEvent.ACTION_MOVE, x.toFloat(), 150f)

        // The UI is drawn on a copy, so the frame that the renderer reads stays unchanged.
        val shown = frame.copy(Bitmap.Config.ARGB_8888, true)
        layer.onDrawUI(Canvas(shown))
        FileOutputStream("target/pipette.png").use { shown.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("wrote target/pipette.png")
    }
}
