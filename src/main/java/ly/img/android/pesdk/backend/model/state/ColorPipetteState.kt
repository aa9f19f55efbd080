package ly.img.android.pesdk.backend.model.state

import android.graphics.Bitmap
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * The colour pipette: where its crossfire stands, and the colours and preview that the renderer read there.
 */
class ColorPipetteState {
    var isInEditMode = false

    /** The pixel under the crossfire. */
    var color = 0
        private set

    /** The mean of the 3x3 pixels around the crossfire. */
    var smoothColor = 0
        private set

    var positionX = 0f
        private set
    var positionY = 0f
        private set
    /**
     * Stays false until the first setPosition, so (0, 0) is not taken for a placed crossfire.
     */
    private var hasPosition = false

    /** Set when the crossfire moved, until the renderer has read the colour again. */
    var isColorDirty = false
        private set

    private val previewLock = ReentrantLock()
    private var preview: Bitmap? = null

    fun hasInitialPosition() = hasPosition

    /**
     * Does not mark the colour dirty; call setColorDirtyFlag when the renderer should read again.
     */
    fun setPosition(x: Float, y: Float) {
        positionX = x
        positionY = y
        hasPosition = true
    }

    fun setColorDirtyFlag() {
        isColorDirty = true
    }

    /** The preview, held by the lock until [unlockPreview]. */
    fun lockPreview(): Bitmap? {
        // Call unlockPreview on the same thread afterwards, even when this returns null.
        previewLock.lock()
        return preview
    }

    fun unlockPreview() = previewLock.unlock()

    /** The renderer hands in what it read under the crossfire; the preview changes under the lock. */
    fun setPipetteColor(color: Int, smoothColor: Int, preview: Bitmap) {
        // Waits while a drawer holds the preview, so the bitmap is not swapped mid-draw.
        previewLock.withLock { this.preview = preview }
        this.color = color
        this.smoothColor = smoothColor
        isColorDirty = false
    }
}
