/*
 * Changes the view's real alpha property, unlike setAlphaAnimation. onEnd runs when the animation
 * ends, and also after a cancel, because cancelling calls onAnimationEnd too.
 */
package jp.co.cylavik.sikou.fortune.commons

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.View

class MyAnimations {
    /** Animates view's alpha from from to to over durationMs after delayMs, then runs onEnd. */
    fun alpha(view: View, from: Float, to: Float, durationMs: Long, delayMs: Long, onEnd: () -> Unit) {
        ObjectAnimator.ofFloat(view, "alpha", from, to).apply {
            duration = durationMs
            startDelay = delayMs
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    onEnd()
                }
            })
            start()
        }
    }
}
