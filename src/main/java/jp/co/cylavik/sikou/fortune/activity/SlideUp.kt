/*
 * Slides a view straight up by 230 px over two seconds, with X and Y animated together.
 */
package jp.co.cylavik.sikou.fortune.activity

import android.animation.ObjectAnimator
import android.graphics.Point
import android.view.View

/**
 * 真上へ移動する
 */
class SlideUp(private val childView: View): () -> Unit {
    override fun invoke() {
        // X is set to 0, so any sideways offset left by an earlier slide is animated away as well.
        val moveDistance = Point(0, -230)
        var objectAnimator = ObjectAnimator.ofFloat(childView, "translationX", moveDistance.x.toFloat())
        objectAnimator.duration = 2000
        objectAnimator.start()
        objectAnimator = ObjectAnimator.ofFloat(childView, "translationY", moveDistance.y.toFloat())
        objectAnimator.duration = 2000
        objectAnimator.start()
    }
}
