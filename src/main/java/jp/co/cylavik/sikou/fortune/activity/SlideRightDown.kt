/*
 * Slides a view down and to the right of its laid-out position, animating X and Y together over
 * two seconds.
 */
package jp.co.cylavik.sikou.fortune.activity

import android.animation.ObjectAnimator
import android.graphics.Point
import android.view.View

/**
 * 右下へ移動する
 */
class SlideRightDown(private val childView: View): () -> Unit {
    override fun invoke() {
        // The offset is absolute, so repeated runs do not add up; a 1000-px-wide view gets X 530.
        val moveDistance = Point(childView.width - 470, 110)
        var objectAnimator = ObjectAnimator.ofFloat(childView, "translationX", moveDistance.x.toFloat())
        objectAnimator.duration = 2000
        objectAnimator.start()
        objectAnimator = ObjectAnimator.ofFloat(childView, "translationY", moveDistance.y.toFloat())
        objectAnimator.duration = 2000
        objectAnimator.start()
    }
}
