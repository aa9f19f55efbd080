package ly.img.android.pesdk.utils

import android.view.MotionEvent

/**
 * A touch event of the View that shows the layers, in its (screen) coordinates. Events are wrapped in the
 * order the View delivers them, one touch stream at a time, so that each knows the gesture's last checkpoint.
 */
class TransformedMotionEvent(private val event: MotionEvent) {
    companion object {
        /**
         * Shared by all instances: the point of the last checkpoint event that was wrapped.
         */
        private var checkpointX = 0f
        private var checkpointY = 0f
    }

    /** A gesture's start or a change of its pointers. */
    val isCheckpoint = event.actionMasked.let {
        it == MotionEvent.ACTION_DOWN || it == MotionEvent.ACTION_POINTER_DOWN || it == MotionEvent.ACTION_POINTER_UP
    }

    init {
        if (isCheckpoint) {
            // When the first pointer goes up, the next one is followed from here on.
            val index = if (event.actionMasked == MotionEvent.ACTION_POINTER_UP && event.actionIndex == 0) 1 else 0
            checkpointX = event.getX(index)
            checkpointY = event.getY(index)
        }
    }

    /** The finger lifted. */
    fun hasClicked() = event.actionMasked == MotionEvent.ACTION_UP

    /** This event in screen coordinates, on a copy of its own; recycle it after use. */
    val screenEvent get() = TransformedMotionEvent(MotionEvent.obtain(event))

    fun getPosition(index: Int) = floatArrayOf(event.getX(index), event.getY(index))

    /** How far the first pointer has moved since the gesture's last checkpoint. */
    val transformDifference get() = TransformDiff(event.getX(0) - checkpointX, event.getY(0) - checkpointY)

    /**
     * Neither this wrapper nor screenEvent's copy may be used after this.
     */
    fun recycle() = event.recycle()

    class TransformDiff(@JvmField val xDiff: Float, @JvmField val yDiff: Float) {
        /** Nothing is pooled, so nothing is given back. */
        fun recycle() {}
    }
}
