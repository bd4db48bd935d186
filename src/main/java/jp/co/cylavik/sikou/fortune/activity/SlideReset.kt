/*
 * Animates both translations back to zero over two seconds, so the view returns to its laid-out
 * position.
 */
package jp.co.cylavik.sikou.fortune.activity

import android.animation.ObjectAnimator
import android.graphics.Point
import android.view.View

/**
 * 元の位置へ戻す
 */
class SlideReset(private val childView: View): () -> Unit {
    override fun invoke() {
        // Zero is absolute, so this undoes the offset of any of the slide actions.
        val moveDistance = Point(0, 0)
        var objectAnimator = ObjectAnimator.ofFloat(childView, "translationX", moveDistance.x.toFloat())
        objectAnimator.duration = 2000
        objectAnimator.start()
        objectAnimator = ObjectAnimator.ofFloat(childView, "translationY", moveDistance.y.toFloat())
        objectAnimator.duration = 2000
        objectAnimator.start()
    }
}
