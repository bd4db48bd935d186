/*
 * Slides a view up and to the left of its laid-out position, animating X and Y together over two
 * seconds.
 */
package jp.co.cylavik.sikou.fortune.activity

import android.animation.ObjectAnimator
import android.graphics.Point
import android.view.View

/**
 * 左上へ移動する
 */
class SlideLeftUp(private val childView: View): () -> Unit {
    override fun invoke() {
        // The offset is absolute, so repeated runs do not add up; an 800-px-wide view gets X -330.
        val moveDistance = Point(0 - (childView.width - 470), -120)
        var objectAnimator = ObjectAnimator.ofFloat(childView, "translationX", moveDistance.x.toFloat())
        objectAnimator.duration = 2000
        objectAnimator.start()
        objectAnimator = ObjectAnimator.ofFloat(childView, "translationY", moveDistance.y.toFloat())
        objectAnimator.duration = 2000
        objectAnimator.start()
    }
}
