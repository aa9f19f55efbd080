/*
 * Pools RectF subclasses for reuse: obtain takes one from the shared deque or makes a new poolable
 * one, and recycle puts it back. Permanent ones never enter the pool.
 */
package ly.img.android.pesdk.backend.model.chunk

import android.graphics.RectF

/**
 * A RectF from a pool: obtain one, and recycle it when done. A permanent one is never pooled.
 */
class MultiRect private constructor(private val pooled: Boolean) : RectF() {
    companion object {
        private val pool = ArrayDeque<MultiRect>()

        @JvmStatic
        fun permanent() = MultiRect(false)

        @JvmStatic
        fun obtainEmpty() = (synchronized(pool) { pool.removeLastOrNull() } ?: MultiRect(true)).apply { setEmpty() }

        @JvmStatic
        fun obtain(left: Float, top: Float, right: Float, bottom: Float) = obtainEmpty().apply { set(left, top, right, bottom) }
    }

    fun setCenter(x: Float, y: Float) = offset(x - centerX(), y - centerY())

    /**
     * Each edge goes to its nearest whole number, so 1.5 becomes 2.
     */
    fun roundValues() = set(Math.round(left).toFloat(), Math.round(top).toFloat(), Math.round(right).toFloat(), Math.round(bottom).toFloat())

    fun recycle() {
        if (pooled) synchronized(pool) { pool.addLast(this) }
    }
}
