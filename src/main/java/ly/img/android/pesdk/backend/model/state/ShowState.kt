package ly.img.android.pesdk.backend.model.state

import android.graphics.Matrix
import android.graphics.RectF

/**
 * What the editor shows: the image's bounds, and the part of the screen that shows the image.
 */
class ShowState {
    /** The image's bounds, in image coordinates. */
    val imageRect = RectF()

    /** The part of the screen that shows the image. */
    val stageRect = RectF()

    /** The image's bounds mapped to the screen by [transformation] and cut to the stage, in [region]. */
    fun getVisibleImageRegion(transformation: Matrix, region: RectF): RectF {
        transformation.mapRect(region, imageRect)
        // RectF.intersect leaves region unchanged when the rects don't overlap, so an image off
        // the stage gives an empty region.
        if (!region.intersect(stageRect)) region.setEmpty()
        return region
    }
}
