package ly.img.android.pesdk.backend.layer.base

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.view.View
import ly.img.android.pesdk.backend.model.state.ShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.TransformedMotionEvent

/**
 * A layer that draws UI over the image in the View that a caller gives it, and takes that View's touches.
 */
abstract class UILayer(stateHandler: StateHandler) {
    /** The display density; set before a subclass's initialisers, which size their paints with it. */
    protected val uiDensity = stateHandler.context.resources.displayMetrics.density
    /**
     * The same instance every getStateModel(ShowState) call returns, so its rects may be set
     * before or after the layer is made.
     */
    protected val showState = stateHandler.getStateModel(ShowState::class.java)

    /** Maps image coordinates to the screen. */
    val transformation = Matrix()

    /** The View that shows this layer. */
    var view: View? = null

    open fun onActivated() {}

    /** The image's rect on the screen changed. */
    open fun setImageRect(rect: Rect) {}

    open fun isRelativeToCrop() = true

    open fun onMotionEvent(event: TransformedMotionEvent) {}

    abstract fun onDrawUI(canvas: Canvas)

    abstract fun doRespondOnClick(event: TransformedMotionEvent): Boolean

    /**
     * Does nothing until a view is set; postInvalidate may be called from any thread.
     */
    fun postInvalidateUi() {
        view?.postInvalidate()
    }
}
