/*
 * Draws a magnifier-style color picker over the editor preview and moves it in response to touch.
 * The picker's position, picked color and preview bitmap live in the shared ColorPipetteState.
 * setImageRect gives it a centered starting position, onActivated pulls a stored position back
 * inside the visible image, and onMotionEvent moves it on taps or drags and marks the color dirty.
 * onDrawUI draws a ring in the smoothed color, a circular cut of the preview bitmap and a
 * crosshair whose shade flips with the picked color's luminance.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import ly.img.android.pesdk.backend.layer.base.UILayer
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.ColorPipetteState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.kotlin_extension.ColorValue
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.TransformedMotionEvent
import ly.img.android.pesdk.utils.VectorUtils

/**
 * This is the UI part of the ColorPipette.
 * The UI is the crossfire that is moved in the preview to pick the desired color.
 */
@Suppress("EXPERIMENTAL_API_USAGE")
class ColorPipetteUILayer(stateHandler: StateHandler) : UILayer(stateHandler) {

    /**
     * Both radii are in dp and are multiplied by uiDensity when drawing, so the ring reaches 8 dp
     * (53 versus 45) beyond the preview circle.
     */
    companion object {
        @JvmField
        val radiusInDPI = 45
        @JvmField
        val ringRadiusInDPI = radiusInDPI + 8
    }

    private val colorPipetteState: ColorPipetteState = stateHandler.getStateModel(ColorPipetteState::class.java)
    /**
     * One permanent rect reused by every getLimits call, so each call overwrites the result of the
     * previous one.
     */
    private val limits: MultiRect = MultiRect.permanent()

    /**
     * Fills the visible image region in screen coordinates, then pulls right and bottom in by one
     * and rounds, so a clamped position stays on the last pixel inside the image; for a region of
     * 0..1080 the right limit becomes 1079.
     */
    fun getLimits(): MultiRect {
        val screenRegion = limits
        showState.getVisibleImageRegion(transformation, screenRegion)
        screenRegion.bottom = screenRegion.bottom - 1
        screenRegion.right = screenRegion.right - 1
        screenRegion.roundValues()
        return screenRegion
    }

    /**
     * Remembers the last crosshair shade so that isCrossfireColorBlack can apply hysteresis.
     */
    private var isCrossfireColorBlack: Boolean = false

    private fun isCrossfireColorBlack(): Boolean {
        // Weighted sum of the channels using the Rec. 709 luminance weights, rounded to 0..255 and
        // scaled to 0..1; pure white gives 1.0 and pure black gives 0.
        val luminance = Math.round(0.2126f * Color.red(colorPipetteState.color) + 0.7152f * Color.green(colorPipetteState.color) + 0.0722f * Color.blue(colorPipetteState.color)) / 255f
        // Switches to a black crosshair above 0.7 and back to white below 0.3; a value in between,
        // such as 0.5, keeps the previous shade, so a color near mid-gray does not make the
        // crosshair flicker.
        if (!isCrossfireColorBlack && luminance > 0.7)
            isCrossfireColorBlack = true
        else if (isCrossfireColorBlack && luminance < 0.3)
            isCrossfireColorBlack = false

        return isCrossfireColorBlack
    }

    /**
     * Safe paint for drawing Picker view
     */
    private val dotPaint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = 2 * uiDensity

        isAntiAlias = true
        isFilterBitmap = true
    }

    /**
     * Safe paint for using in [Canvas.saveLayer]
     */
    private val layerSavePaint = Paint().apply {
        isAntiAlias = true
        isFilterBitmap = true
    }

    private val previewPaint = Paint().apply {
        // SRC_IN keeps the bitmap only where the white mask circle has already been drawn in the
        // saved layer, which cuts the square preview into a circle.
        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        isAntiAlias = true
        isFilterBitmap = false
    }

    private val maskPaint = Paint().apply {
        isAntiAlias = true
        isFilterBitmap = true
    }
    /**
     * Safe paint for drawing Picker view
     */
    private val ringPaint = Paint().apply {
        style = Paint.Style.FILL

        // Only a starting value, because onDrawUI replaces the color with smoothColor before every
        // ring draw.
        color = ColorValue(0x66FFFFFF)

        isAntiAlias = true
        isFilterBitmap = true
    }

    private val outlinePaint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = 1 * uiDensity

        isAntiAlias = true
        isFilterBitmap = true
    }

    /**
     * Mutates the single shared dotPaint and runs the luminance check again on each call; the four
     * crosshair ticks each call it.
     */
    private fun getDotPaint(): Paint {
        dotPaint.color = if (isCrossfireColorBlack())
            ColorValue(0x66000000)
        else
            ColorValue(0x66FFFFFF)

        return dotPaint
    }

    private fun getOutlinePaint(): Paint {
        outlinePaint.color = if (isCrossfireColorBlack())
            ColorValue(0x29000000)
        else
            ColorValue(0x29FFFFFF)

        return outlinePaint
    }

    override fun onActivated() {
        super.onActivated()
        val limits = getLimits()
        // Clamps only a position that is already stored; without one, setImageRect supplies the
        // center instead.
        if (colorPipetteState.hasInitialPosition()) {
            colorPipetteState.setPosition(MathUtils.clamp(colorPipetteState.positionX, limits.left, limits.right),
                    MathUtils.clamp(colorPipetteState.positionY, limits.top, limits.bottom))
        }
    }

    private fun obtainPreviewMultiRect(): MultiRect {
        // Square 90 dp wide centered on the picker position, taken from a pool; onDrawUI recycles
        // it once drawing finishes.
        val rect = MultiRect.obtain(-radiusInDPI * uiDensity, -radiusInDPI * uiDensity,
                radiusInDPI * uiDensity, radiusInDPI * uiDensity)
        rect.setCenter(colorPipetteState.positionX, colorPipetteState.positionY)
        return rect
    }

    override fun onDrawUI(canvas: Canvas) {
        if (colorPipetteState.isInEditMode) {
            val previewRect = obtainPreviewMultiRect()

            //Draw ring
            run {
                val cx = previewRect.centerX()
                val cy = previewRect.centerY()
                val radius = ringRadiusInDPI * uiDensity

                ringPaint.color = colorPipetteState.smoothColor
                //Outside
                canvas.drawCircle(cx, cy, radius, ringPaint)

            }

            //Draw Preview
            run {
                // Offscreen layer clipped to previewRect, so the SRC_IN composite sees only the
                // mask circle; canvas.restore blends the result back onto the canvas.
                canvas.saveLayer(previewRect, layerSavePaint, Canvas.MATRIX_SAVE_FLAG
                        or Canvas.CLIP_SAVE_FLAG
                        or Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                        or Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                        or Canvas.CLIP_TO_LAYER_SAVE_FLAG)

                val cx = previewRect.centerX()
                val cy = previewRect.centerY()
                val radius = radiusInDPI * uiDensity

                maskPaint.color = Color.WHITE
                canvas.drawCircle(cx, cy, radius, maskPaint)

                // The preview is locked while it is drawn, and unlockPreview runs even when no
                // bitmap is returned.
                val preview = colorPipetteState.lockPreview()

                if (preview != null) {
                    canvas.drawBitmap(preview, null, previewRect, previewPaint)
                }
                colorPipetteState.unlockPreview()
                canvas.restore()
            }

            //Draw Crosshair
            run {
                canvas.drawCircle(previewRect.centerX(), previewRect.centerY(), radiusInDPI * uiDensity, getOutlinePaint())
                canvas.drawCircle(previewRect.centerX(), previewRect.centerY(), ringRadiusInDPI * uiDensity, getOutlinePaint())

                // Ticks start 2 dp from the center and are 3 dp long, which leaves the sampled
                // center pixel uncovered.
                val lineDist = 2 * uiDensity
                val lineLen = 3 * uiDensity
                canvas.drawLine(previewRect.centerX(), previewRect.centerY() - lineDist, previewRect.centerX(), previewRect.centerY() - (lineDist + lineLen), getDotPaint())
                canvas.drawLine(previewRect.centerX(), previewRect.centerY() + lineDist, previewRect.centerX(), previewRect.centerY() + (lineDist + lineLen), getDotPaint())
                canvas.drawLine(previewRect.centerX() - lineDist, previewRect.centerY(), previewRect.centerX() - (lineDist + lineLen), previewRect.centerY(), getDotPaint())
                canvas.drawLine(previewRect.centerX() + lineDist, previewRect.centerY(), previewRect.centerX() + (lineDist + lineLen), previewRect.centerY(), getDotPaint())
            }

            previewRect.recycle()
        }
    }

    override fun setImageRect(rect: Rect) {
        // Sets the image center only once, so a later image-rect change does not reset a chosen
        // position.
        if (!colorPipetteState.hasInitialPosition()) {
            colorPipetteState.setPosition(rect.exactCenterX(), rect.exactCenterY())
        }
    }

    override fun isRelativeToCrop() = false

    /**
     * Drag origin and time of the last checkpoint, which onMotionEvent reads on later events.
     */
    private var startPosX: Float = 0F
    private var startPosY: Float = 0F
    private var startTime: Long = 0L
    override fun onMotionEvent(event: TransformedMotionEvent) {
        super.onMotionEvent(event)
        val screenEvent = event.screenEvent
        val diff = screenEvent.transformDifference
        val limits = getLimits()

        // Counts as a tap when the click comes within 150 ms of the last checkpoint and the
        // gesture moved less than 20 dp; the picker then moves to the touch position minus the
        // gesture difference, clamped to the limits.
        if (event.hasClicked() && 150 > (System.currentTimeMillis() - startTime)
                && 20 * uiDensity > VectorUtils.distance(0f, 0f, diff.xDiff, diff.yDiff)) {
            val pos = screenEvent.getPosition(0)
            val px = pos[0]
            val py = pos[1]

            val x = px - diff.xDiff
            val y = py - diff.yDiff
            colorPipetteState.setPosition(MathUtils.clamp(x, limits.left, limits.right),
                    MathUtils.clamp(y, limits.top, limits.bottom))
        } else if (event.isCheckpoint) {
            startTime = System.currentTimeMillis()

            startPosX = colorPipetteState.positionX
            startPosY = colorPipetteState.positionY
        } else {
            // The target is the drag origin plus the gesture difference. When it passes a limit,
            // the origin shifts by the overshoot, so reversing moves the picker at once: with left
            // 0, origin 10 and diff -30, the origin becomes 30, and diff -20 then gives 10.
            var lastX = diff.xDiff + startPosX
            var lastY = diff.yDiff + startPosY

            if (limits.left > lastX) {
                startPosX += limits.left - lastX
                lastX = limits.left
            }

            if (limits.right < lastX) {
                startPosX += limits.right - lastX
                lastX = limits.right
            }

            if (limits.top > lastY) {
                startPosY += limits.top - lastY
                lastY = limits.top
            }

            if (limits.bottom < lastY) {
                startPosY += limits.bottom - lastY
                lastY = limits.bottom
            }

            // Moves halfway from the current position toward the target on each event; current 100
            // and target 200 give 150.
            val smoothWeight = 0.5f
            val x = lastX * smoothWeight + colorPipetteState.positionX * (1.0f - smoothWeight)
            val y = lastY * smoothWeight + colorPipetteState.positionY * (1.0f - smoothWeight)
            colorPipetteState.setPosition(x, y)
        }

        // Every motion event marks the color for resampling and asks for a redraw.
        colorPipetteState.setColorDirtyFlag()
        // Returns diff and screenEvent to their pools, so neither may be used after this point.
        diff.recycle()
        screenEvent.recycle()
        postInvalidateUi()
    }

    /**
     * Returns false, so this layer never responds to a click through this method.
     */
    override fun doRespondOnClick(event: TransformedMotionEvent) = false

}
