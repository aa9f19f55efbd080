/*
 * Checks how ColorPipetteUILayer moves the crossfire in ColorPipetteState on setImageRect,
 * onActivated, taps and drags. It also checks what onDrawUI draws once a ColorPipetteRenderer has
 * read a plain-coloured frame. Touches go straight to onMotionEvent in screen coordinates.
 */
package ly.img.android.pesdk.backend.layer

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import ly.img.android.pesdk.backend.model.state.ColorPipetteState
import ly.img.android.pesdk.backend.model.state.ShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.render.ColorPipetteRenderer
import ly.img.android.pesdk.utils.TransformedMotionEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

// The screen (density 1) shows an image of 200 x 100 twice its size at (10, 20); 320 x 480 of it is visible,
// so the limits are (10, 20) to (319, 219).
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ColorPipetteUILayerTest {
    private val stateHandler = StateHandler(RuntimeEnvironment.getApplication()).apply {
        getStateModel(ShowState::class.java).apply { imageRect.set(0f, 0f, 200f, 100f); stageRect.set(0f, 0f, 320f, 480f) }
    }
    private val state = stateHandler.getStateModel(ColorPipetteState::class.java)
    private val layer = ColorPipetteUILayer(stateHandler).apply {
        transformation.apply { setScale(2f, 2f); postTranslate(10f, 20f) }
        setImageRect(Rect(10, 20, 410, 220))
    }

    private fun touch(action: Int, x: Float, y: Float) =
            layer.onMotionEvent(TransformedMotionEvent(MotionEvent.obtain(0, 0, action, x, y, 0)))

    private fun assertPosition(x: Float, y: Float) {
        assertEquals(x, state.positionX, 0.01f)
        assertEquals(y, state.positionY, 0.01f)
    }

    @Test
    fun setImageRectCentresAndOnActivatedClampsIntoTheLimits() {
        // setImageRect put the crossfire at the rect's centre, ((10 + 410) / 2, (20 + 220) / 2).
        assertPosition(210f, 120f)
        state.setPosition(400f, 5f)
        layer.setImageRect(Rect(0, 0, 100, 100))
        assertPosition(400f, 5f)
        layer.onActivated()
        // x 400 clamps to 319 and y 5 clamps to 20.
        assertPosition(319f, 20f)
    }

    @Test
    fun aTapPlacesADragFollowsHalfwayAndEachRedraws() {
        val view = View(RuntimeEnvironment.getApplication())
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(view)
        shadowOf(Looper.getMainLooper()).idle()
        // Idling first runs the setup's own redraws, so the flag checked below can only come from
        // the layer.
        shadowOf(view).clearWasInvalidated()
        layer.view = view

        touch(MotionEvent.ACTION_DOWN, 60f, 70f)
        // A move of (2, 1) still counts as a tap: the crossfire goes to the down point and the
        // colour is marked dirty for the next render.
        touch(MotionEvent.ACTION_UP, 62f, 71f)
        assertPosition(60f, 70f)
        assertTrue(state.isColorDirty)
        // postInvalidate goes through the main looper, which has to run before the view counts as
        // invalidated.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(view).wasInvalidated())

        touch(MotionEvent.ACTION_DOWN, 100f, 100f)
        touch(MotionEvent.ACTION_MOVE, 120f, 80f)
        // The finger moved (20, -20) since the down, aiming at (80, 50). The crossfire goes
        // halfway there from (60, 70), and the repeated move halves what is left.
        assertPosition(70f, 60f)
        touch(MotionEvent.ACTION_MOVE, 120f, 80f)
        assertPosition(75f, 55f)
    }

    @Test
    fun aTapMustBeQuickAndShort() {
        touch(MotionEvent.ACTION_DOWN, 60f, 70f)
        // Both events carry time 0, so the delay can only be seen by the clock, not by the events.
        // At 160 ms the touch is too slow for a tap, and the crossfire stays at the centre.
        Thread.sleep(160)
        touch(MotionEvent.ACTION_UP, 60f, 70f)
        assertPosition(210f, 120f)
        touch(MotionEvent.ACTION_DOWN, 60f, 70f)
        touch(MotionEvent.ACTION_UP, 80f, 70f)
        // A 20 px move is no tap; it counts as a drag aiming at 230, and halfway from 210 gives
        // 220.
        assertPosition(220f, 120f)
    }

    @Test
    fun aDragStopsAtAnEdgeAndComesBackAtOnce() {
        state.setPosition(300f, 120f)
        touch(MotionEvent.ACTION_DOWN, 100f, 100f)
        touch(MotionEvent.ACTION_MOVE, 200f, 100f)
        // The target 400 is cut to the limit 319, and halfway from 300 gives 309.5.
        assertPosition(309.5f, 120f)
        touch(MotionEvent.ACTION_MOVE, 190f, 100f)
        // The 90 px past the edge are dropped, so moving back 10 px aims at 309 at once, and
        // halfway from 309.5 gives 309.25.
        assertPosition(309.25f, 120f)
    }

    private val frame = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)
    private val renderer = ColorPipetteRenderer(frame, stateHandler)

    /** Draws the layer with the image in [color] and returns the drawing. */
    private fun draw(color: Int): Bitmap {
        frame.eraseColor(color)
        // Marking the colour dirty makes render read the new frame even though the crossfire has
        // not moved.
        state.setColorDirtyFlag()
        renderer.render()
        return Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888).also { layer.onDrawUI(Canvas(it)) }
    }

    /** Whether the crosshair, 4 px above the crossfire at (210, 120), is darker than the preview around it. */
    private fun crosshairIsDark(color: Int) = draw(color).let { Color.red(it.getPixel(210, 116)) < Color.red(it.getPixel(210, 120)) }

    @Test
    fun inEditModeTheRingThePreviewAndTheCrosshairAreDrawn() {
        assertEquals(0, draw(Color.WHITE).getPixel(259, 120))
        state.isInEditMode = true
        val drawn = draw(Color.WHITE)
        assertEquals(Color.WHITE, drawn.getPixel(259, 120))
        // In edit mode the ring and the preview, copied from the white frame, show white.
        assertEquals(Color.WHITE, drawn.getPixel(210, 120))
        assertTrue(crosshairIsDark(Color.WHITE))
    }

    @Test
    fun theCrosshairChangesOnlyPastTheThresholds() {
        state.isInEditMode = true
        // Color.GRAY starts light, and the light (70, 70, 70) turns it light again. Between these,
        // (190, 190, 190) turns it dark and grey keeps it dark. So the crosshair's shade depends
        // on the earlier colour as well as the current one.
        assertFalse(crosshairIsDark(Color.GRAY))
        assertTrue(crosshairIsDark(Color.rgb(190, 190, 190)))
        assertTrue(crosshairIsDark(Color.GRAY))
        assertFalse(crosshairIsDark(Color.rgb(70, 70, 70)))
        assertFalse(crosshairIsDark(Color.GRAY))
    }
}
