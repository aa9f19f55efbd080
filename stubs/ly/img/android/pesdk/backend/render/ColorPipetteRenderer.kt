// Stand-in for the editor's GL renderer, which is not rebuilt here: it reads the pipette's colours and
// preview from a frame bitmap, what the screen shows, instead of from the GPU.
package ly.img.android.pesdk.backend.render

import android.graphics.Bitmap
import android.graphics.Color
import ly.img.android.pesdk.backend.model.state.ColorPipetteState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import kotlin.math.roundToInt

class ColorPipetteRenderer(private val frame: Bitmap, stateHandler: StateHandler) {
    private val state = stateHandler.getStateModel(ColorPipetteState::class.java)

    /** Reads the colours and the preview under the crossfire again while they are marked dirty. */
    fun render() {
        if (!state.isColorDirty) return
        val x = state.positionX.roundToInt()
        val y = state.positionY.roundToInt()
        val half = PREVIEW_SIZE / 2
        val preview = Bitmap.createBitmap(PREVIEW_SIZE, PREVIEW_SIZE, Bitmap.Config.ARGB_8888)
        for (i in 0 until PREVIEW_SIZE) for (j in 0 until PREVIEW_SIZE) preview.setPixel(i, j, pixel(x - half + i, y - half + j))
        val around = (-1..1).flatMap { dx -> (-1..1).map { dy -> pixel(x + dx, y + dy) } }
        val smooth = Color.argb(around.sumOf(Color::alpha) / 9, around.sumOf(Color::red) / 9,
                around.sumOf(Color::green) / 9, around.sumOf(Color::blue) / 9)
        state.setPipetteColor(pixel(x, y), smooth, preview)
    }

    private fun pixel(x: Int, y: Int) = frame.getPixel(x.coerceIn(0, frame.width - 1), y.coerceIn(0, frame.height - 1))

    private companion object {
        const val PREVIEW_SIZE = 15
    }
}
